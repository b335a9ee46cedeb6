package com.fentalor.stock.module.trade.api.response;

/**
 * The prices an order may be modified to.
 */
public class ModifyRangeResponse {
}
