/*
 * Holds a title and part shares for display. The title starts null and parts starts as an empty
 * array, and neither has a setter here.
 */
package com.fentalor.stock.bean.market;

/**
 * An overview of several parts of a market: a title and the share of each part.
 */
public class MultiOverview implements MarketItem {

    private String title;
    private float[] parts = new float[0];

    public String getTitle() {
        return title;
    }

    public float[] getParts() {
        return parts;
    }
}
