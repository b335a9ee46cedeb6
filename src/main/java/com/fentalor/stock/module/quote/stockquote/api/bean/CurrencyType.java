/*
 * Maps server currency numbers to names: 1 is CNY, 2 is HKD and 3 is USD.
 */
package com.fentalor.stock.module.quote.stockquote.api.bean;

/**
 * The currencies finance data is reported in, by the server's currency type number.
 */
public enum CurrencyType {
    CNY(1), HKD(2), USD(3);

    private final int type;

    CurrencyType(int type) {
        this.type = type;
    }

    /**
     * The currency's name; "" for a type not known.
     */
    public static String getCurrencyName(int currType) {
        // Scans values() in order. An unknown number such as 0 falls through to "", which the
        // finance code replaces with CNY.
        for (CurrencyType currency : values()) {
            if (currency.type == currType) {
                return currency.name();
            }
        }
        return "";
    }
}
