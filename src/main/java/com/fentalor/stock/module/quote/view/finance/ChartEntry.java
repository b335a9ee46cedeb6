/*
 * Immutable label and position; FinanceChartView places side labels at the y of the value and
 * bottom labels by their place in the list.
 */
package com.fentalor.stock.module.quote.view.finance;

/**
 * A label of a finance chart's axis at a value (0 for the position labels along the bottom).
 */
public class ChartEntry {
    public final double value;
    public final String label;

    public ChartEntry(double value, String label) {
        this.value = value;
        this.label = label;
    }
}
