package com.yx.quote.domainmodel.model.quote.data;

/**
 * One minute of a day's price line: the time (ms) and the price then.
 */
public class TimeSharingData {

    private long time;
    private double price;

    public long getTime() {
        return time;
    }

    public double getPrice() {
        return price;
    }
}
