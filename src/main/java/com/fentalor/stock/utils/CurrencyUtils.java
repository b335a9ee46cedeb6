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
}
