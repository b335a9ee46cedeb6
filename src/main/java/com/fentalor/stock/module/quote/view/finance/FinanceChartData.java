/*
 * Collects the series of the two scales and the axis label lists, and derives each scale's bounds
 * from the values. FinanceChartView reads the bounds, the lists by order and the includeZero flag;
 * each set and add pair does the same thing.
 */
package com.fentalor.stock.module.quote.view.finance;

import java.util.ArrayList;
import java.util.List;

/**
 * What a finance chart draws: series on the left scale (addSeries, or the left series) and on the
 * right scale (addSeriesOnAxis, or the right series), and the axis labels. With includeZero the
 * right scale takes in 0 and the chart draws its zero line.
 */
public class FinanceChartData {
    /**
     * Left-scale series, drawn as bars.
     */
    public final List<ChartSeries> series = new ArrayList<>();
    /**
     * Right-scale series, drawn as lines.
     */
    public final List<ChartSeries> axisSeries = new ArrayList<>();
    public final List<ChartEntryList> entryLists = new ArrayList<>();
    private boolean includeZero;

    public void setLeftSeries(ChartSeries s) {
        addSeries(s);
    }

    public void setRightSeries(ChartSeries s) {
        addSeriesOnAxis(s);
    }

    public void addSeries(ChartSeries s) {
        series.add(s);
    }

    public void addSeriesOnAxis(ChartSeries s) {
        axisSeries.add(s);
    }

    public void addEntryList(ChartEntryList list) {
        entryLists.add(list);
    }

    public void setEntryList(ChartEntryList list) {
        addEntryList(list);
    }

    /**
     * First list whose order matches, or null when none was added with that order.
     */
    public ChartEntryList getEntryList(int order) {
        for (ChartEntryList list : entryLists) {
            if (list.getOrder() == order) {
                return list;
            }
        }
        return null;
    }

    public void setIncludeZero(boolean includeZero) {
        this.includeZero = includeZero;
    }

    public boolean isIncludeZero() {
        return includeZero;
    }

    public double getMaxValue() {
        return bound(series, true);
    }

    public double getMinValue() {
        return bound(series, false);
    }

    public double getLeftMax() {
        return getMaxValue();
    }

    public double getLeftMin() {
        return getMinValue();
    }

    public double getUpperBound() {
        return bound(axisSeries, true);
    }

    public double getLowerBound() {
        return bound(axisSeries, false);
    }

    public double getRightMax() {
        return getUpperBound();
    }

    public double getRightMin() {
        return getLowerBound();
    }

    /**
     * Largest or smallest value over all series of the list, ignoring NaN; with no values at all
     * it is 0. Values 3, NaN and -2 give 3 and -2.
     */
    private static double bound(List<ChartSeries> list, boolean max) {
        double result = Double.NaN;
        for (ChartSeries s : list) {
            for (double v : s.values) {
                // A NaN result means nothing found yet, so the first real value is taken as it is.
                if (!Double.isNaN(v) && (Double.isNaN(result) || (max ? v > result : v < result))) {
                    result = v;
                }
            }
        }
        return Double.isNaN(result) ? 0 : result;
    }
}
