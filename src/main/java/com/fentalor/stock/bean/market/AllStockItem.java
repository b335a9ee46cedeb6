/*
 * Adds nothing to MarketStockItem; its own class lets code tell whole-market rows apart from other
 * rank rows.
 */
package com.fentalor.stock.bean.market;

import com.yx.quote.domainmodel.model.quote.QuoteInfo;

/**
 * A row of a whole-market section (HK_ALL, US_ALL, HS_ALL).
 */
public class AllStockItem extends MarketStockItem {

    public AllStockItem(String tag, QuoteInfo quoteInfo) {
        super(tag, quoteInfo);
    }
}
