/*
 * A list of ChartEntry tagged with an order, so FinanceChartData.getEntryList can find the list
 * for an axis.
 */
package com.fentalor.stock.module.quote.view.finance;

import java.util.ArrayList;

/**
 * The labels of one axis of a finance chart; its order tells which: 300 the periods along the
 * bottom, 400 the values on the left, 200 the rates on the right.
 */
public class ChartEntryList extends ArrayList<ChartEntry> {
    public static final int BOTTOM = 300;
    public static final int LEFT = 400;
    public static final int RIGHT = 200;

    /**
     * Starts at 0, which matches none of the three constants until set.
     */
    private int order;

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * Same as setOrder.
     */
    public void setCapacity(int order) {
        setOrder(order);
    }

    public void addEntry(ChartEntry entry) {
        add(entry);
    }
}
