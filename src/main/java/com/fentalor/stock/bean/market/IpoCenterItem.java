package com.fentalor.stock.bean.market;

/**
 * The IPO centre entry row.
 */
public class IpoCenterItem implements MarketItem {
}
