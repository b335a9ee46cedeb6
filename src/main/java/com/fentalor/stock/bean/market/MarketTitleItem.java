/*
 * A section title row keyed by its rank code; the title text is not stored but computed on each
 * getTitle call.
 */
package com.fentalor.stock.bean.market;

import com.fentalor.stock.utils.MarketUtils;

/**
 * A section's title row; the tag is the section's rank code.
 */
public class MarketTitleItem implements MarketItem {

    protected final String tag;
    protected final String market;

    public MarketTitleItem(String tag, String market) {
        this.tag = tag;
        this.market = market;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Looked up each call from the market and tag, so nothing is cached between calls.
     */
    public String getTitle() {
        return MarketUtils.getMarketTitle(market, tag);
    }
}
