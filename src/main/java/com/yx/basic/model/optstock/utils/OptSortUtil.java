/*
 * Static ordering helpers for the watchlist screen: a market-rank comparator for smart sort, and
 * an in-place sort by a quote column. The column values come from OptStockManager's quote cache on
 * each comparison; nothing is fetched here, so a stock whose quote has not arrived has no value.
 */
package com.yx.basic.model.optstock.utils;

import com.yx.basic.common.SingleManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.QuoteData;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Orders of the watchlist: by market (smart sort) and by a quote column.
 */
public final class OptSortUtil {

    public static final int SORT_NONE = 0;
    public static final int SORT_PRICE = 1;
    public static final int SORT_CHANGE_RATE = 2;
    public static final int SORT_CHANGE = 3;
    public static final int ORDER_DESC = 1;
    public static final int ORDER_ASC = 2;

    /**
     * A market's index here is its rank, matched case-sensitively. Any other market ranks 6, after
     * "of": "sz" gives 3 and "cryptos" gives 6.
     */
    private static final List<String> MARKET_ORDER = Arrays.asList("hk", "us", "sh", "sz", "usoption", "of");

    private OptSortUtil() {
    }

    /**
     * HK, then US, A-shares, US options, funds and other markets; a stable sort keeps the user's
     * order within a market.
     */
    public static int sortByMarket(Stock o1, Stock o2) {
        return Integer.compare(marketRank(o1), marketRank(o2));
    }

    private static int marketRank(Stock stock) {
        int index = MARKET_ORDER.indexOf(stock.getMarket());
        return index < 0 ? MARKET_ORDER.size() : index;
    }

    /**
     * Sorts the stocks in place by the column (SORT_*) of their last watchlist quote, ORDER_DESC
     * or ORDER_ASC. Stocks without a quote go last either way.
     */
    public static void sortStockByRankIndex(List<Stock> stocks, int sortIndex, int sortOrder) {
        // SORT_NONE leaves the list untouched, so the stored order stands.
        if (sortIndex == SORT_NONE) {
            return;
        }
        Collections.sort(stocks, (o1, o2) -> {
            Double v1 = valueOf(o1, sortIndex);
            Double v2 = valueOf(o2, sortIndex);
            // Nulls are handled before the direction is applied: null against a value gives 1, a
            // value against null gives -1, and two nulls give 0. Stocks without a value therefore
            // stay at the end in both directions.
            if (v1 == null || v2 == null) {
                return v1 == null ? (v2 == null ? 0 : 1) : -1;
            }
            // Descending swaps the arguments: prices 3 and 5 sort as 5, 3 descending and as 3, 5
            // ascending.
            return sortOrder == ORDER_ASC ? Double.compare(v1, v2) : Double.compare(v2, v1);
        });
    }

    private static Double valueOf(Stock stock, int sortIndex) {
        QuoteInfo info = SingleManager.getOptStockManager().getQuoteInfo(stock.getId());
        QuoteData data = info == null ? null : info.getQuote_data();
        if (data == null) {
            return null;
        }
        switch (sortIndex) {
            case SORT_PRICE:
                return data.getNow();
            case SORT_CHANGE_RATE:
                return data.getRoc();
            // Any index other than price or change rate, SORT_CHANGE and unknown values alike,
            // sorts by change.
            default:
                return data.getChange();
        }
    }
}
