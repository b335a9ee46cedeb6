/*
 * Holds the new trade password and the SMS code as two write-only strings, both null until set.
 */
package com.yx.basic.model.http.api.user.request;

/**
 * Resets the trade password with the SMS code sent for it.
 */
public class ResetTradePwdRequestBody {

    private String newTraderPwd;
    private String phoneCaptcha;

    public void setNewTraderPwd(String newTraderPwd) {
        this.newTraderPwd = newTraderPwd;
    }

    public void setPhoneCaptcha(String phoneCaptcha) {
        this.phoneCaptcha = phoneCaptcha;
    }
}
