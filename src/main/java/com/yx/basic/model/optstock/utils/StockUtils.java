package com.yx.basic.model.optstock.utils;

/**
 * Market helpers.
 */
public final class StockUtils {

    private StockUtils() {
    }

    /**
     * The market as the broker's servers name it: US options are traded on the US market; other
     * markets keep their name. Null gives "".
     */
    public static String convertMarketToServer(String market) {
        if (market == null) {
            return "";
        }
        return "usoption".equalsIgnoreCase(market) ? "us" : market;
    }
}
