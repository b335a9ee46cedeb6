/*
 * Declares the three feature checks and builds market lists on top of them. getSearchMarket
 * gathers market codes from the watchlist features, and getIncludeStockMkt joins that list, so
 * both follow whatever isSupportFeature reports.
 */
package com.yx.basic.common.feature;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers whether the app's functions are switched on.
 */
public interface IFeatureStrategy {

    boolean isSupportFeature(Feature feature);

    /**
     * True when any of the features is on.
     */
    boolean isSupportFeaturesOr(Feature... features);

    /**
     * True when every one of the features is on.
     */
    boolean isSupportFeaturesAnd(Feature... features);

    /**
     * HK quotes are paid per view (BMP quotes): the app reports where it shows them.
     */
    default boolean isPayPreTimes() {
        return isSupportFeature(Feature.BMP_QUOTE_HK);
    }

    /**
     * The markets a stock search covers: those whose watchlist is on.
     */
    default List<String> getSearchMarket() {
        // A fresh list is built on every call, so callers may change it.
        List<String> markets = new ArrayList<>();
        if (isSupportFeature(Feature.OPTIONAL_HK)) {
            markets.add("hk");
        }
        if (isSupportFeature(Feature.OPTIONAL_US)) {
            markets.add("us");
        }
        // Either of the two features adds both sh and sz. For example, with only OPTIONAL_HK and
        // OPTIONAL_ZHT on, the result is [hk, sh, sz].
        if (isSupportFeaturesOr(Feature.OPTIONAL_CN, Feature.OPTIONAL_ZHT)) {
            markets.add("sh");
            markets.add("sz");
        }
        return markets;
    }

    /**
     * The markets whose stocks the news may carry, comma-separated: those of the search.
     */
    default String getIncludeStockMkt() {
        // Returns an empty string when no market is on; [hk, us] gives "hk,us".
        return String.join(",", getSearchMarket());
    }

    /**
     * The type3 kinds a stock search leaves out (none unless a strategy says so).
     */
    default List<Integer> getExcludeType3() {
        return new ArrayList<>();
    }
}
