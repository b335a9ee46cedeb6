/*
 * Holds a plate's three figures read-only; the class never assigns them, so they are 0 and null
 * until filled from outside.
 */
package com.yx.quote.domainmodel.model.quote.data.secu;

/**
 * A plate's figures: its market value, and its leading stock's name and change rate.
 */
public class SectorData {

    private double market_value;
    private String name;
    private double roc;

    public double getMarket_value() {
        return market_value;
    }

    public String getName() {
        return name;
    }

    public double getRoc() {
        return roc;
    }
}
