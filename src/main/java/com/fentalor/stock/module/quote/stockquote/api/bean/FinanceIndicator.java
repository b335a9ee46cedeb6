/*
 * Scales an amount to a display unit and formats it with the unit and currency names. of picks the
 * unit, setCurrency adds the currency afterwards, and getName and getFormattedValue build the
 * text.
 */
package com.fentalor.stock.module.quote.stockquote.api.bean;

import com.yx.basic.utils.Utils;

/**
 * An amount of finance data in its best unit: its value, its unit's name and its currency.
 */
public class FinanceIndicator {
    private final double value;
    private final String name;
    private final double unit;
    private String currency = "";

    /**
     * The value shown in units of unit (1, 1e4 or 1e8), named name ("", "10K", "100M").
     */
    public FinanceIndicator(double value, double unit, String name) {
        this.value = value;
        this.unit = unit;
        this.name = name;
    }

    /**
     * Picks the unit from the magnitude, so negatives scale like positives: -2.5e9 gets 1e8 and
     * "100M", 35000 gets 1e4 and "10K", and 999 stays in units of 1 with no name.
     */
    public static FinanceIndicator of(double value) {
        double abs = Math.abs(value);
        if (abs >= 1e8) {
            return new FinanceIndicator(value, 1e8, "100M");
        } else if (abs >= 1e4) {
            return new FinanceIndicator(value, 1e4, "10K");
        }
        return new FinanceIndicator(value, 1, "");
    }

    public double getValue() {
        return value;
    }

    public double getUnit() {
        return unit;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * The unit and currency, e.g. "100M CNY".
     */
    public String getName() {
        // trim drops the space left when either part is empty, so with neither part it returns "".
        return (name + " " + currency).trim();
    }

    /**
     * The value in its unit with the unit and currency, e.g. "12.35 CNY".
     */
    public String getFormattedValue() {
        return (Utils.reBuildNum(2, value / unit) + " " + getName()).trim();
    }
}
