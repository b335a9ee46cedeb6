/*
 * Holds the server's price and outstanding list, plus an index flag that only a caller sets. One
 * response can therefore be formatted as an index or as a stock.
 */
package com.fentalor.stock.module.quote.api.response;

import java.util.List;

/**
 * The CBBCs of an underlying outstanding at each call price (type 1 bear, 2 bull), highest call
 * price first, and the underlying's price now. Whether the underlying is an index is set by the
 * page, for the price format.
 */
public class PearBullOutstandingResponse {

    private double price;
    private List<OutstandingBean> list;
    /**
     * Defaults to false and changes only through setIndex.
     */
    private boolean index;

    public double getPrice() {
        return price;
    }

    public List<OutstandingBean> getList() {
        return list;
    }

    public boolean isIndex() {
        return index;
    }

    public void setIndex(boolean index) {
        this.index = index;
    }

    public static class OutstandingBean {
        private double callPrice;
        /**
         * 1 is a bear and 2 a bull; any other value matches neither.
         */
        private int type;
        /**
         * A long, so counts above the int range still fit.
         */
        private long outstanding;

        public double getCallPrice() {
            return callPrice;
        }

        public int getType() {
            return type;
        }

        public long getOutstanding() {
            return outstanding;
        }
    }
}
