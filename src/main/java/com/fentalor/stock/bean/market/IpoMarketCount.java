/*
 * Keeps each count as a string, read only through getters. There are no setters, and a field never
 * filled returns null.
 */
package com.fentalor.stock.bean.market;

/**
 * Today's HK IPO counts: offers applying, results published, listing today, waiting to list, and
 * in grey-market trading.
 */
public class IpoMarketCount {
    private String applying;
    private String publish;
    private String list;
    private String waitListing;
    private String grey;

    public String getApplying() {
        return applying;
    }

    public String getPublish() {
        return publish;
    }

    public String getList() {
        return list;
    }

    public String getWaitListing() {
        return waitListing;
    }

    public String getGrey() {
        return grey;
    }
}
