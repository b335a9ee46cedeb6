/*
 * Immutable value that EconomicView hands to its listener and EconomicCrossView shows; every field
 * is final and set once in the constructor.
 */
package com.fentalor.stock.module.quote.view.economic;

/**
 * One day of a broker's holding of a stock: the holding ratio (primary axis), the stock's close
 * (secondary axis), the change in shares held and the short-selling count.
 */
public class CrossData {
    /**
     * Shown as given, with no parsing.
     */
    public final String date;
    public final double primaryValue;
    public final double secondaryValue;
    /**
     * Shown in K or M through EconomicChartHelper.formatVolume.
     */
    public final long changeVolume;
    public final long shortSellingCount;

    public CrossData(String date, double primaryValue, double secondaryValue, long changeVolume, long shortSellingCount) {
        this.date = date;
        this.primaryValue = primaryValue;
        this.secondaryValue = secondaryValue;
        this.changeVolume = changeVolume;
        this.shortSellingCount = shortSellingCount;
    }
}
