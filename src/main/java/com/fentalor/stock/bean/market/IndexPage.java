/*
 * Holds a fixed carousel of three indexes, chosen in the constructor by market, with their latest
 * quotes and trends in maps keyed by stock id. Quote and trend updates arrive separately and each
 * replaces only the entry for its id; the getters return null for an id with nothing yet. The page
 * index is stored as given, and getPageCount splits the indexes into pages of a size the caller
 * chooses.
 */
package com.fentalor.stock.bean.market;

import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.TrendData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A market page's index carousel: the market's indexes, their latest quotes and trends, and the
 * page of three shown.
 */
public class IndexPage implements MarketItem {

    private final List<MarketIndexItem> indexes = new ArrayList<>();
    private final Map<String, QuoteInfo> quotes = new HashMap<>();
    private final Map<String, TrendData> trends = new HashMap<>();
    private int pageIndex;
    private int indicatorStyle;

    public IndexPage(String market) {
        // A null market throws a NullPointerException, as any switch on a String does.
        switch (market) {
            case "hk":
                indexes.add(new MarketIndexItem("hk", "HSI", "Hang Seng Index"));
                indexes.add(new MarketIndexItem("hk", "HSCEI", "HS China Enterprises"));
                indexes.add(new MarketIndexItem("hk", "HSTECH", "HS TECH Index"));
                break;
            case "us":
                indexes.add(new MarketIndexItem("us", ".DJI", "Dow Jones"));
                indexes.add(new MarketIndexItem("us", ".IXIC", "Nasdaq"));
                indexes.add(new MarketIndexItem("us", ".SPX", "S&P 500"));
                break;
            // Every market but "hk" and "us", "sh" and "sz" included, gets the A-share indexes.
            default:
                indexes.add(new MarketIndexItem("sh", "000001", "SSE Composite"));
                indexes.add(new MarketIndexItem("sz", "399001", "SZSE Component"));
                indexes.add(new MarketIndexItem("sz", "399006", "ChiNext"));
                break;
        }
    }

    /**
     * Returns a new list each call, typed as Stock, so callers can't change the carousel; the
     * index objects themselves are shared.
     */
    public List<Stock> getIndexes() {
        return new ArrayList<>(indexes);
    }

    public List<Stock> getStocks() {
        return getIndexes();
    }

    public List<Stock> getStockList() {
        return getIndexes();
    }

    /**
     * Returns the live list itself, not a copy.
     */
    public List<MarketIndexItem> getStockCodes() {
        return indexes;
    }

    public QuoteInfo getQuote(String id) {
        return quotes.get(id);
    }

    public TrendData getTrend(String id) {
        return trends.get(id);
    }

    public void updateQuote(QuoteInfo info) {
        // Keyed by the quote's own stock id, so getQuote needs that same id; a quote for a stock
        // outside the carousel is still kept.
        quotes.put(info.getStock().getId(), info);
    }

    public void updateTrend(TrendData trend, String id) {
        // Keyed by whatever id the caller passes, unlike quotes.
        trends.put(id, trend);
    }

    public void putTrend(TrendData trend, String id) {
        updateTrend(trend, id);
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        // Not checked against getPageCount.
        this.pageIndex = pageIndex;
    }

    public int getPageCount(int perPage) {
        // Rounds up: 3 indexes with 3 per page give (3 + 2) / 3 = 1 page, and with 2 per page give
        // (3 + 1) / 2 = 2; a perPage of 0 divides by zero.
        return (indexes.size() + perPage - 1) / perPage;
    }

    public void setIndicatorStyle(int indicatorStyle) {
        this.indicatorStyle = indicatorStyle;
    }

    /**
     * One index of the carousel.
     */
    public static class MarketIndexItem extends Stock {

        public MarketIndexItem(String market, String code, String name) {
            super(market, code, name);
        }
    }
}
