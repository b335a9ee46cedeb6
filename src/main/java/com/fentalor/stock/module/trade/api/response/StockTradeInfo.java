package com.fentalor.stock.module.trade.api.response;

/**
 * A stock's trading terms: its lot size.
 */
public class StockTradeInfo {
    public long lotSize;
}
