/*
 * Holds one time-sharing point as four read-only values. Nothing in the class assigns them, so
 * they stay null and 0 until something outside fills the fields.
 */
package com.yx.quote.domainmodel.model.quote.data;

/**
 * One point of a time-sharing chart: its time (yyyyMMddHHmm), the price then, the day's average
 * price so far, and the volume traded since the point before.
 */
public class TimeSharingData {

    private String time;
    private double price;
    private double avg;
    private double volume;

    public String getTime() {
        return time;
    }

    public double getPrice() {
        return price;
    }

    public double getAvg() {
        return avg;
    }

    public double getVolume() {
        return volume;
    }
}
