package com.fentalor.stock.module.trade.api.response;

/**
 * A stock's trading terms.
 */
public class StockTradeInfo {
}
