/*
 * Holds an industry's code and name read-only; with no setters or constructor, the fields stay
 * null unless something fills them reflectively.
 */
package com.fentalor.stock.module.quote.monitor.api.bean;

/**
 * An industry: its code (market prefix first, e.g. "hk1010") and name.
 */
public class Industry {
    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
