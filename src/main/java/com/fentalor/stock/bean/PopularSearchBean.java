/*
 * Wraps the popular stocks for the search list. The list is stored and returned as given, not
 * copied, so changes to it show through.
 */
package com.fentalor.stock.bean;

import com.yx.quote.domainmodel.model.Stock;

import java.util.List;

/**
 * The popular-searches row of the search screen: the stocks most looked for.
 */
public class PopularSearchBean {

    private final List<Stock> stocks;

    public PopularSearchBean(List<Stock> stocks) {
        this.stocks = stocks;
    }

    public List<Stock> getStocks() {
        return stocks;
    }
}
