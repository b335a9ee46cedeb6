/*
 * Carries one string, userQuotaInfo, which is null when the answer omits it.
 */
package com.yx.basic.model.http.api.user.response;

/**
 * A visitor's quote quota token.
 */
public class BMPTokenResp {

    private String userQuotaInfo;

    public String getUserQuotaInfo() {
        return userQuotaInfo;
    }
}
