package com.yx.quote.domainmodel.model.quote;

import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.data.QuoteData;

/**
 * One security's quote as the quote host sends it.
 */
public class QuoteInfo {

    private Stock stock;
    private QuoteData quote_data;

    public Stock getStock() {
        return stock;
    }

    public QuoteData getQuote_data() {
        return quote_data;
    }
}
