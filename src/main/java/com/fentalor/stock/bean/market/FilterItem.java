/*
 * Same data as MarketTitleItem; the subclass only marks the title row that carries filter chips.
 */
package com.fentalor.stock.bean.market;

/**
 * The title row of a whole-market section, with its filter chips.
 */
public class FilterItem extends MarketTitleItem {

    public FilterItem(String tag, String market) {
        super(tag, market);
    }
}
