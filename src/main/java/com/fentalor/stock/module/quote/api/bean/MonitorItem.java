package com.fentalor.stock.module.quote.api.bean;

import com.fentalor.stock.bean.market.MarketItem;

/**
 * The market page's monitor ("stare") entry row.
 */
public class MonitorItem implements MarketItem {
}
