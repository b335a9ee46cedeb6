/*
 * One bar of KLineResponse's list. All fields are primitives, so a missing value reads 0.
 */
package com.yx.quote.domainmodel.model.quote.data;

/**
 * One K-line bar: its day (yyyyMMdd, the last day of a week's or month's bar) and its prices and
 * volume.
 */
public class KLineData {

    /**
     * yyyyMMdd digits compare as numbers in the same order as the days, so bars can be sorted by
     * time directly.
     */
    private long time;
    private double open;
    private double high;
    private double low;
    private double close;
    private double volume;

    public long getTime() {
        return time;
    }

    public double getOpen() {
        return open;
    }

    public double getHigh() {
        return high;
    }

    public double getLow() {
        return low;
    }

    public double getClose() {
        return close;
    }

    public double getVolume() {
        return volume;
    }
}
