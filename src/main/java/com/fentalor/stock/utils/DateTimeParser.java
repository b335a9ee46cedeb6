/*
 * Two unrelated static helpers: one drops a market code from an array, and one turns a 17-digit
 * timestamp text into epoch milliseconds.
 */
package com.fentalor.stock.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for the market codes and dates of requests.
 */
public final class DateTimeParser {

    private DateTimeParser() {
    }

    /**
     * The markets without the given one, in their order.
     */
    public static String[] replaceMarket(String[] markets, String market) {
        List<String> list = new ArrayList<>();
        for (String m : markets) {
            // Every copy of market is dropped and order is kept, so {hk, us, hk} without hk gives
            // {us}; calling equals on market means null entries are simply kept.
            if (!market.equals(m)) {
                list.add(m);
            }
        }
        return list.toArray(new String[0]);
    }

    /**
     * The time of a "yyyyMMddHHmmssSSS" text, in ms; 0 when it is not one.
     */
    public static long parse(String text) {
        try {
            // A new SimpleDateFormat is made per call because the class is not thread-safe. It
            // parses in the device's default time zone, and null text lands in the
            // NullPointerException branch.
            return new java.text.SimpleDateFormat("yyyyMMddHHmmssSSS", java.util.Locale.ROOT).parse(text).getTime();
        } catch (java.text.ParseException | NullPointerException e) {
            return 0;
        }
    }
}
