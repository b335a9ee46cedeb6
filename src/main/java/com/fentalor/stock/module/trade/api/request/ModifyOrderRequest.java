/*
 * Carries an order id with its new price and quantity, immutable once built; TodayOrderListBean
 * fills it from its modify dialog.
 */
package com.fentalor.stock.module.trade.api.request;

public class ModifyOrderRequest {
    public final long orderId;
    public final double entrustPrice;
    public final long entrustQty;

    public ModifyOrderRequest(long orderId, double entrustPrice, long entrustQty) {
        this.orderId = orderId;
        this.entrustPrice = entrustPrice;
        this.entrustQty = entrustQty;
    }
}
