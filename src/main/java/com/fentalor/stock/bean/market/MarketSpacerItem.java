package com.fentalor.stock.bean.market;

/**
 * The rounded bottom that closes a section.
 */
public class MarketSpacerItem implements MarketItem {
}
