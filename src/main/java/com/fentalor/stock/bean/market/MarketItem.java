package com.fentalor.stock.bean.market;

/**
 * One row of a market page's list.
 */
public interface MarketItem {
}
