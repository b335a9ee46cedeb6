/*
 * A read-only MarketItem row with a title and a url; the class never assigns either field, so both
 * stay null until filled from outside.
 */
package com.fentalor.stock.module.quote.api.bean;

import com.fentalor.stock.bean.market.MarketItem;

/**
 * The market page's daily analysis row: its title and the page it opens.
 */
public class AnalyseItem implements MarketItem {

    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
