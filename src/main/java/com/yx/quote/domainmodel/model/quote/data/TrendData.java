/*
 * Pairs a stock with its list of time-sharing points through the static factory. It also stamps
 * the wall-clock time at which the instance was made.
 */
package com.yx.quote.domainmodel.model.quote.data;

import com.yx.quote.domainmodel.model.Stock;

import java.util.ArrayList;
import java.util.List;

/**
 * A stock's day line as a small trend draws it, with when it was built.
 */
public class TrendData {

    private final Stock stock;
    private final List<TimeSharingData> points;
    /**
     * Set once, in milliseconds since the epoch, when the instance is made; it does not change
     * when the points list changes.
     */
    private final long buildTime = System.currentTimeMillis();

    private TrendData(Stock stock, List<TimeSharingData> points) {
        this.stock = stock;
        // A null list becomes a new empty mutable list. A given list is kept as the same object,
        // not copied, so later changes by the caller show through getPoints.
        this.points = points == null ? new ArrayList<>() : points;
    }

    public static TrendData buildInstance(Stock stock, List<TimeSharingData> points) {
        return new TrendData(stock, points);
    }

    public Stock getStock() {
        return stock;
    }

    public List<TimeSharingData> getPoints() {
        return points;
    }

    public long getBuildTime() {
        return buildTime;
    }
}
