package com.fentalor.stock.module.trade.api.request;

/**
 * A condition order's new trigger and order price.
 */
public class ModifyConditionOrderRequest extends ModifyOrderRequest {
    public final double triggerPrice;

    public ModifyConditionOrderRequest(long orderId, double entrustPrice, long entrustQty, double triggerPrice) {
        super(orderId, entrustPrice, entrustQty);
        this.triggerPrice = triggerPrice;
    }
}
