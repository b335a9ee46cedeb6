/*
 * Immutable pair of a market and a type code, stored by the constructor without checks.
 */
package com.fentalor.stock.module.quote.api.request;

/**
 * The trade days of a market; type 2 counts settlement days (HK).
 */
public class TradeDayRequest {

    public final String market;
    public final int type;

    public TradeDayRequest(String market, int type) {
        this.market = market;
        this.type = type;
    }
}
