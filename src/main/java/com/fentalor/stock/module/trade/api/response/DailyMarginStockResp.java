/*
 * Holds one entry from TradeLoader.queryDailyMarginStockList, read through getters, plus a quote
 * the caller attaches later with setQuote.
 */
package com.fentalor.stock.module.trade.api.response;

import com.yx.quote.domainmodel.model.quote.QuoteInfo;

import java.util.Locale;

/**
 * A stock open to intraday margin trading, and the lowest balance its margin needs.
 */
public class DailyMarginStockResp {

    private String market;
    private String stockCode;
    private String stockName;
    private double lowLimitBalance;
    /** The stock's last quote, once the list asked for it. */
    private transient QuoteInfo quote;

    /**
     * The market as the quote side names it ("hk").
     */
    public String getLowerMarket() {
        // A null market gives "", so callers can compare or join it without a null check.
        // Locale.ROOT turns "HK" into "hk" whatever the device locale; a Turkish locale would
        // otherwise lowercase "I" to a dotless i.
        return market == null ? "" : market.toLowerCase(Locale.ROOT);
    }

    public String getStockCode() {
        return stockCode;
    }

    public String getStockName() {
        return stockName;
    }

    public double getLowLimitBalance() {
        return lowLimitBalance;
    }

    public QuoteInfo getQuote() {
        return quote;
    }

    public void setQuote(QuoteInfo quote) {
        this.quote = quote;
    }
}
