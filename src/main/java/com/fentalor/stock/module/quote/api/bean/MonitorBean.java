package com.fentalor.stock.module.quote.api.bean;

import com.fentalor.stock.bean.market.MarketItem;

/**
 * The A-share page's monitor ("stare") entry row.
 */
public class MonitorBean implements MarketItem {
}
