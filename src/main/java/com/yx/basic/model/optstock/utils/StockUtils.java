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

    /**
     * The crypto market, whose coins have their own detail screen.
     */
    public static boolean isCryptosMarket(String market) {
        return "cryptos".equalsIgnoreCase(market);
    }
}
