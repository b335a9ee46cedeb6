/*
 * Holds one new order's fields as immutable public values. TradeOrderActivity builds it from the
 * form and TradeLoader.entrustOrder posts it as the order body.
 */
package com.fentalor.stock.module.trade.api.request;

/**
 * A new order: the stock, side (1 buy, 2 sell), price and quantity.
 */
public class EntrustOrderRequest {
    public final String market;
    public final String stockCode;
    public final int entrustSide;
    public final double entrustPrice;
    public final long entrustQty;

    public EntrustOrderRequest(String market, String stockCode, int entrustSide, double entrustPrice, long entrustQty) {
        this.market = market;
        this.stockCode = stockCode;
        this.entrustSide = entrustSide;
        this.entrustPrice = entrustPrice;
        this.entrustQty = entrustQty;
    }
}
