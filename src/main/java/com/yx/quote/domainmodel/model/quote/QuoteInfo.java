/*
 * One entry of RealtimeResponse's list, pairing the security with its quote data and its level.
 */
package com.yx.quote.domainmodel.model.quote;

import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.data.QuoteData;

/**
 * One security's quote as the quote host sends it.
 */
public class QuoteInfo {

    private Stock stock;
    private QuoteData quote_data;
    /**
     * An int, so an answer that leaves the level out reads 0, the same value as a delayed quote.
     */
    private int quote_level;

    public Stock getStock() {
        return stock;
    }

    public QuoteData getQuote_data() {
        return quote_data;
    }

    /**
     * The quote level it was sent at (0 delayed).
     */
    public int getQuote_level() {
        return quote_level;
    }

    /**
     * The only setter in the class, so a caller can relabel the level after the quote has arrived.
     */
    public void setQuote_level(int quote_level) {
        this.quote_level = quote_level;
    }
}
