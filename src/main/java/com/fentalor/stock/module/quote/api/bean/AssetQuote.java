/*
 * Plain read-only holder of an underlying's identity and scaled quote figures; no getter converts
 * anything, so callers apply the scaling themselves.
 */
package com.fentalor.stock.module.quote.api.bean;

/**
 * An underlying with derivatives, and its quote: the price is latestPrice / 10^priceBase, the
 * change pctchng in hundredths of a percent.
 */
public class AssetQuote {

    private String market;
    private String symbol;
    private String name;
    private int priceBase;
    /**
     * A scaled integer: with priceBase 3, a latestPrice of 12345 means 12.345.
     */
    private long latestPrice;
    /**
     * In hundredths of a percent, so 250 means 2.50%.
     */
    private long pctchng;

    public String getMarket() {
        return market;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getName() {
        return name;
    }

    public int getPriceBase() {
        return priceBase;
    }

    public long getLatestPrice() {
        return latestPrice;
    }

    public long getPctchng() {
        return pctchng;
    }
}
