/*
 * Static helpers that normalise a market code for server requests and classify markets by name,
 * ignoring case. Null input never throws; it gives "" or false.
 */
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
        // Only "usoption" is mapped, in any case, so "USOPTION" gives "us". Every other code comes
        // back as given, case included.
        return "usoption".equalsIgnoreCase(market) ? "us" : market;
    }

    /**
     * The crypto markets ("cryptos", "cryptoosl", "cryptohash"), whose coins have their own detail
     * screen.
     */
    public static boolean isCryptosMarket(String market) {
        // Any name starting with "crypto" in any case matches, not only the three listed.
        return market != null && market.toLowerCase().startsWith("crypto");
    }

    /**
     * The A-share markets: "hs" (both), "sh", "sz".
     */
    public static boolean isHSMarket(String market) {
        // A null market gives false, since equalsIgnoreCase(null) is false.
        return "hs".equalsIgnoreCase(market) || "sh".equalsIgnoreCase(market) || "sz".equalsIgnoreCase(market);
    }
}
