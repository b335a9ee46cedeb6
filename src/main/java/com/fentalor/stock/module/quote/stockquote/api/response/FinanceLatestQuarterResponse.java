/*
 * Holds the latest report period; FinanceListFragment joins the year, " Q" and the quarter key
 * into its period label.
 */
package com.fentalor.stock.module.quote.stockquote.api.response;

/**
 * The latest report of a stock: its fiscal year and quarter key ("1", "2", "3" or "4").
 */
public class FinanceLatestQuarterResponse {
    private int fiscal_year;
    private String fiscal_quarter;

    public int getFiscal_year() {
        return fiscal_year;
    }

    public String getFiscal_quarter() {
        return fiscal_quarter;
    }
}
