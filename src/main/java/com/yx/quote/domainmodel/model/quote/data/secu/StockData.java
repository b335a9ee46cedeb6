/*
 * Wraps one quote, that of the related security, behind a getter; it stays null until the field is
 * filled from outside.
 */
package com.yx.quote.domainmodel.model.quote.data.secu;

import com.yx.quote.domainmodel.model.quote.QuoteInfo;

/**
 * A derivative's related security: the underlying and its quote.
 */
public class StockData {

    private QuoteInfo relative_stock_data;

    public QuoteInfo getRelative_stock_data() {
        return relative_stock_data;
    }
}
