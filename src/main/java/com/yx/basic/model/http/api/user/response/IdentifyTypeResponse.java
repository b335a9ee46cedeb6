/*
 * Carries one int code for the account's identity document.
 */
package com.yx.basic.model.http.api.user.response;

/**
 * The kind of identity document the user opened the account with.
 */
public class IdentifyTypeResponse {

    /**
     * 1 mainland ID card, 2 HK ID card, 3 passport, 4 HK permanent ID card, 5 organisation, 6 Taiwan, 7 Macau.
     */
    private int identifyType;

    /**
     * Returns 0 when the field is absent, which matches none of the listed codes.
     */
    public int getIdentifyType() {
        return identifyType;
    }
}
