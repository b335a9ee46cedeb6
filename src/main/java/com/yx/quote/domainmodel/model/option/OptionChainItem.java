/*
 * One row of an OptionChainResponse call or put list; market and code name the option.
 */
package com.yx.quote.domainmodel.model.option;

import com.yx.quote.domainmodel.model.quote.data.QuoteData;

/**
 * One option of a chain: its strike price and its quote.
 */
public class OptionChainItem {

    private String market;
    private String code;
    private String name;
    private double strikePrice;
    /**
     * May be null when the answer carried no quote for this option. The getter returns it as it
     * is.
     */
    private QuoteData quote_data;

    public String getMarket() {
        return market;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public double getStrikePrice() {
        return strikePrice;
    }

    public QuoteData getQuote_data() {
        return quote_data;
    }
}
