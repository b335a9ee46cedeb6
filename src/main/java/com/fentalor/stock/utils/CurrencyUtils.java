package com.fentalor.stock.utils;

import java.util.Locale;

/**
 * Market and currency text as the broker's servers expect it.
 */
public final class CurrencyUtils {

    private CurrencyUtils() {
    }

    /**
     * A stock symbol in the servers' form: trimmed and upper case ("aapl " gives "AAPL"); "" for
     * null.
     */
    public static String formatSymbol(String symbol) {
        return symbol == null ? "" : symbol.trim().toUpperCase(Locale.ROOT);
    }

    /**
     * The servers' market id: hk 0, us 1, A-shares 2.
     */
    public static int toMarketId(String market) {
        return "hk".equals(market) ? 0 : "us".equals(market) ? 1 : 2;
    }
}
