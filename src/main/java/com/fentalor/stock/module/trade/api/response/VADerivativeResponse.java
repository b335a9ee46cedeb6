/*
 * Holds a market and a symbol read through getters, returned as received.
 */
package com.fentalor.stock.module.trade.api.response;

/**
 * A virtual-asset derivative that needs a risk alert before it is ordered.
 */
public class VADerivativeResponse {

    private String market;
    private String symbol;

    public String getMarket() {
        return market;
    }

    public String getSymbol() {
        return symbol;
    }
}
