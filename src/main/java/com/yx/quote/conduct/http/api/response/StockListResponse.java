/*
 * The answer of QuoteHttpLoader.searchStocks.
 */
package com.yx.quote.conduct.http.api.response;

import com.yx.quote.domainmodel.model.Stock;

import java.util.List;

/**
 * One page of a stock search and the number of matches in all pages.
 */
public class StockListResponse {

    /**
     * Counts every match, not just this page. With 45 matches and pages of 20, total is 45 on each
     * of the three pages.
     */
    private int total;
    private List<Stock> list;

    public int getTotal() {
        return total;
    }

    public List<Stock> getList() {
        return list;
    }
}
