/*
 * Adds nothing to ModifyOrderRequest; it posts the same three fields through
 * TradeLoader.modifyOrder.
 */
package com.fentalor.stock.module.trade.api.request;

/**
 * A condition order's new order price and quantity.
 */
public class ModifyConditionOrderRequest extends ModifyOrderRequest {

    public ModifyConditionOrderRequest(long orderId, double entrustPrice, long entrustQty) {
        super(orderId, entrustPrice, entrustQty);
    }
}
