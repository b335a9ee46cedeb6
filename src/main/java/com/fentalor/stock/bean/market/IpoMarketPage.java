/*
 * Holds the IPO counts for the "IPO today" row. getData never returns null, since the field starts
 * empty and setData swaps null for an empty count.
 */
package com.fentalor.stock.bean.market;

/**
 * The "IPO today" page: the day's counts, empty until they arrive.
 */
public class IpoMarketPage implements MarketItem {

    private IpoMarketCount data = new IpoMarketCount();

    public IpoMarketCount getData() {
        return data;
    }

    public void setData(IpoMarketCount data) {
        this.data = data == null ? new IpoMarketCount() : data;
    }
}
