/*
 * Pairs an ETF category from the hot-ETF response with its leading ETF's quote. getQuote returns
 * null until setQuote is called, so the row must be drawable without it.
 */
package com.fentalor.stock.bean.market;

import com.fentalor.stock.module.quote.api.response.HotETFResponse;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;

/**
 * A hot ETF category row, with the quote of its leading ETF once ranked.
 */
public class HotEtfItem implements MarketItem {

    public final HotETFResponse.ListDTO etf;
    private QuoteInfo quote;

    public HotEtfItem(HotETFResponse.ListDTO etf) {
        this.etf = etf;
    }

    public QuoteInfo getQuote() {
        return quote;
    }

    public void setQuote(QuoteInfo quote) {
        this.quote = quote;
    }
}
