/*
 * Adds nothing to MarketStockItem; its own class lets code tell hot-plate panel rows apart from
 * other rank rows.
 */
package com.fentalor.stock.bean.market;

import com.yx.quote.domainmodel.model.quote.QuoteInfo;

/**
 * A plate of a hot-plate panel.
 */
public class MarketPanelStockItem extends MarketStockItem {

    public MarketPanelStockItem(String tag, QuoteInfo quoteInfo) {
        super(tag, quoteInfo);
    }
}
