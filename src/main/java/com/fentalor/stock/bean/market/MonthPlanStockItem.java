/*
 * Adds public mutable fields to a rank row; they hold "--" and a bias of 0.5 until the caller sets
 * them after building the item.
 */
package com.fentalor.stock.bean.market;

import com.yx.quote.domainmodel.model.quote.QuoteInfo;

/**
 * A row of the monthly-plan section: the dividend yield and where the price stands in its range.
 */
public class MonthPlanStockItem extends MarketStockItem {

    public String dividendYield = "--";
    public String rangeLow = "--";
    public String rangeHigh = "--";
    public float horizontalBias = 0.5f;

    public MonthPlanStockItem(String tag, QuoteInfo quoteInfo) {
        super(tag, quoteInfo);
    }
}
