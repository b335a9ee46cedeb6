/*
 * Holds three comma-separated symbol strings, one each for hk, us and fund, read through getters;
 * callers do the splitting.
 */
package com.fentalor.stock.module.trade.api.response;

/**
 * The watch list a new user starts with: comma-separated symbols per market.
 */
public class DefaultWatchListResponse {

    private String hk;
    private String us;
    private String fund;

    public String getHk() {
        return hk;
    }

    public String getUs() {
        return us;
    }

    public String getFund() {
        return fund;
    }
}
