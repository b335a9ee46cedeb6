/*
 * Data holder for getFinanceStatement. Each period's items are looked up by name through get, and
 * CurrencyType turns currType into a currency name.
 */
package com.fentalor.stock.module.quote.stockquote.api.response;

import java.util.List;

/**
 * A stock's statement (income, balance or cash flow) for its last report periods, the latest
 * first: each period's label and its items' values in the statement's currency.
 */
public class FinanceStatementResponse {
    private int currType;
    private List<PeriodBean> list;

    public int getCurrType() {
        return currType;
    }

    public List<PeriodBean> getList() {
        return list;
    }

    public static class PeriodBean {
        private String label;
        private java.util.Map<String, Double> items;

        public String getLabel() {
            return label;
        }

        /**
         * The item's value, or NaN when the period has none.
         */
        public double get(String item) {
            // A missing map or item gives NaN rather than throwing, so sums and ratios built from
            // it become NaN, and NaN-aware code can skip them.
            Double value = items == null ? null : items.get(item);
            return value == null ? Double.NaN : value;
        }
    }
}
