/*
 * Builds every display text once in the constructor from the QuoteInfo, so the row's texts never
 * change afterwards and a fresh quote needs a new item. A quote with no quote data gives "--"
 * texts and the colour for a change of 0. roc and color hold the same values as changeRate and
 * priceColor.
 */
package com.fentalor.stock.bean.market;

import com.fentalor.stock.utils.MarketUtils;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.QuoteData;

import java.util.Locale;

/**
 * A stock row of a rank section (the tag is the section's rank code), its texts taken from the
 * quote.
 */
public class MarketStockItem implements MarketItem {

    public final String tag;
    public final QuoteInfo quoteInfo;
    public final Stock stock;
    public final String name;
    public final String code;
    public final String market;
    public final String price;
    public final String changeRate;
    public final String roc;
    public final int priceColor;
    public final int color;

    public MarketStockItem(String tag, QuoteInfo quoteInfo) {
        this.tag = tag;
        this.quoteInfo = quoteInfo;
        // A null quoteInfo throws here, and a null stock throws on the next line.
        this.stock = quoteInfo.getStock();
        this.name = stock.getName();
        this.code = stock.getCode();
        this.market = stock.getMarket();
        QuoteData data = quoteInfo.getQuote_data();
        // Uses three decimals whatever the market: a now of 12.5 gives "12.500".
        this.price = data == null ? "--" : String.format(Locale.ROOT, "%.3f", data.getNow());
        // The sign is always shown, with two decimals and then "%": a roc of 1.234 gives "+1.23%",
        // and -0.5 gives "-0.50%".
        this.changeRate = data == null ? "--" : String.format(Locale.ROOT, "%+.2f%%", data.getRoc());
        this.roc = changeRate;
        // Missing quote data counts as a change of 0 for the colour.
        this.priceColor = MarketUtils.getPriceColor(data == null ? 0 : data.getChange());
        this.color = priceColor;
    }

    public String getTag() {
        return tag;
    }

    /**
     * 0 when the row's quote is delayed.
     */
    public int getDelayStatus() {
        // Read live from the quote, unlike the texts fixed in the constructor.
        return quoteInfo.getQuote_level();
    }

    public QuoteInfo getQuoteInfo() {
        return quoteInfo;
    }
}
