package com.yx.quote.domainmodel.model.quote.data;

/**
 * The prices of one quote: the last price, the previous close, and the change from it (roc is
 * the change rate in percent: 1.5 means +1.5%).
 */
public class QuoteData {

    private double now;
    private double last_close;
    private double change;
    private double roc;
    private int status;
    private double amount;
    private double volume;

    public double getNow() {
        return now;
    }

    public double getLast_close() {
        return last_close;
    }

    public double getChange() {
        return change;
    }

    public double getRoc() {
        return roc;
    }

    /**
     * 0 trading, 1 suspended, 2 delisted.
     */
    public int getStatus() {
        return status;
    }

    public double getAmount() {
        return amount;
    }

    public double getVolume() {
        return volume;
    }
}
