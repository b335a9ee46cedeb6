package com.fentalor.stock.module.quote.warrant.api.bean;

/**
 * One warrant or CBBC of a page, with its quote and terms.
 */
public class WarrantStock {
    public String market;
    public String code;
    public String name;
    /**
     * 1 bear, 2 bull, 3 call, 4 put.
     */
    public int type;
    public String expiry;
    public double strike_price;
    public double now;
    public double roc;
    public long volume;
    public double premium;
    public double leverage_ratio;
}
