/*
 * One row of the warrant table; WarrantAdapter shows name, code and expiry as text and formats the
 * numbers.
 */
package com.fentalor.stock.module.quote.warrant.api.bean;

/**
 * One warrant or CBBC of a page, with its quote and terms.
 */
public class WarrantStock {
    public String code;
    public String name;
    public String expiry;
    public double strike_price;
    public double now;
    public double roc;
    public long volume;
    public double premium;
}
