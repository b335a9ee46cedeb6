/*
 * Carries one string, orderExpiryDate, returned as received with no parsing.
 */
package com.fentalor.stock.module.trade.api.response;

/**
 * How many days a good-till-date order may run.
 */
public class GTDExpireDayResponse {

    private String orderExpiryDate;

    public String getOrderExpiryDate() {
        return orderExpiryDate;
    }
}
