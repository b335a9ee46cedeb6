package com.fentalor.stock.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for the market codes of requests.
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
            if (!market.equals(m)) {
                list.add(m);
            }
        }
        return list.toArray(new String[0]);
    }
}
