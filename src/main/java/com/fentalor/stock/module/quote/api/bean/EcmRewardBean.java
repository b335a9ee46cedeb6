package com.fentalor.stock.module.quote.api.bean;

/**
 * The coupon a placement earns when it is not allotted.
 */
public class EcmRewardBean {
    private String couponName;

    public String getCouponName() {
        return couponName;
    }
}
