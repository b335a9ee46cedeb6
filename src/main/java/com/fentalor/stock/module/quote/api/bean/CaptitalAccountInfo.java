/*
 * Serializable holder of one balance kept as a String, so callers parse it before any arithmetic.
 */
package com.fentalor.stock.module.quote.api.bean;

import java.io.Serializable;

/**
 * The user's cash available for IPOs in one currency.
 */
public class CaptitalAccountInfo implements Serializable {
    private String yxIpoBalance;

    public String getYxIpoBalance() {
        return yxIpoBalance;
    }
}
