/*
 * Body of the warrant list request: the underlying, the page window, the sort and an optional
 * filter.
 */
package com.fentalor.stock.module.quote.warrant.api.bean;

import java.util.List;

/**
 * A page of an underlying's warrants: from, count, the sort and the filter.
 */
public class WarrantRequest {
    public String market;
    public String security_code;
    /**
     * from is the index of the page's first warrant in the whole result, and count is how many to
     * return.
     */
    public int from;
    public int count;
    /**
     * 0 ascending, 1 descending.
     */
    public int sort_direction;
    public int sort_type;
    public FilterBean filter;

    public static class FilterBean {
        /**
         * 1 bear, 2 bull, 3 call, 4 put.
         */
        public List type;
        public List issuer;
        /**
         * Ranges of months to expiry.
         */
        public List to_expire_date;
        /**
         * MultiFilterPopup fills only premium and leverage_ratio, and leaves a condition null when
         * no range of it is picked.
         */
        public ConditionBean moneyness;
        public ConditionBean leverage_ratio;
        public ConditionBean premium;
        public ConditionBean outstanding_ratio;
        public ConditionBean strike_price;
        public ConditionBean exchange_ratio;
        public ConditionBean call_price;
        public ConditionBean implied_volatility;

        /**
         * from &lt;= value &lt; to; a to of 0 has no upper bound.
         */
        public static class ConditionBean {
            public long from;
            public long to;

            public ConditionBean(long from, long to) {
                this.from = from;
                this.to = to;
            }
        }
    }
}
