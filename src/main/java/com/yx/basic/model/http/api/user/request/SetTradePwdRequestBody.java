/*
 * Carries one write-only value, the new trade password, which is null until set.
 */
package com.yx.basic.model.http.api.user.request;

/**
 * Sets the trade password (encrypted).
 */
public class SetTradePwdRequestBody {

    private String appTraderPwd;

    public void setAppTraderPwd(String appTraderPwd) {
        this.appTraderPwd = appTraderPwd;
    }
}
