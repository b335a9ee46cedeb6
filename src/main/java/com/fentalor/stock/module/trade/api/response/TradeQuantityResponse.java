package com.fentalor.stock.module.trade.api.response;

/**
 * The most the account can buy and sell of a stock.
 */
public class TradeQuantityResponse {
}
