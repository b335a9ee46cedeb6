/*
 * Holds the old and the new trade password as write-only strings, each null until its setter is
 * called.
 */
package com.yx.basic.model.http.api.user.request;

/**
 * Changes the trade password: the old and the new one, both encrypted.
 */
public class UpdateTradePwdRequestBody {

    private String traderPwd;
    private String newTraderPwd;

    public void setTraderPwd(String traderPwd) {
        this.traderPwd = traderPwd;
    }

    public void setNewTraderPwd(String newTraderPwd) {
        this.newTraderPwd = newTraderPwd;
    }
}
