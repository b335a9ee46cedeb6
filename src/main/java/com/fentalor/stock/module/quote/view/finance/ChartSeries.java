/*
 * Mutable holder filled value by value; FinanceChartView reads only its values and colour, and the
 * scale it is added on decides bars or line.
 */
package com.fentalor.stock.module.quote.view.finance;

import java.util.ArrayList;
import java.util.List;

/**
 * One series of a finance chart: its values by period, their labels, its colour and name. The chart
 * draws it as bars or a line by the scale it is added on (FinanceChartData).
 */
public class ChartSeries {
    /**
     * Position i is the value for period i of the bottom labels; the view ignores values beyond
     * the period count, and the scale bounds skip NaN.
     */
    public final List<Double> values = new ArrayList<>();
    public final List<String> labels = new ArrayList<>();
    private int index;
    private int type;
    private int color;
    private String title;
    private boolean enabled = true;
    private boolean showLabels = true;

    public void setIndex(int index) {
        this.index = index;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Same as setTitle.
     */
    public void setName(String name) {
        setTitle(name);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setShowLabels(boolean showLabels) {
        this.showLabels = showLabels;
    }

    public void addValue(double value) {
        values.add(value);
    }

    public void addLabel(String label) {
        labels.add(label);
    }
}
