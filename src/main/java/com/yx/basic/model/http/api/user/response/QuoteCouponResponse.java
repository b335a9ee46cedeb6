/*
 * Carries one boolean, read through hasQuoteCoupon and false when the answer omits it.
 */
package com.yx.basic.model.http.api.user.response;

/**
 * Whether the user holds an unused quote coupon for a symbol.
 */
public class QuoteCouponResponse {

    private boolean hasQuoteCoupon;

    public boolean hasQuoteCoupon() {
        return hasQuoteCoupon;
    }
}
