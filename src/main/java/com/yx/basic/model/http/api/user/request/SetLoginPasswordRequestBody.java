/*
 * Holds the new login password and an optional SMS code; password is the only field with a getter.
 */
package com.yx.basic.model.http.api.user.request;

/**
 * Sets the logged-in user's login password (encrypted by the caller); with needCaptcha the SMS
 * code sent to their phone (type 106) must come along.
 */
public class SetLoginPasswordRequestBody {

    private String password;
    private String phoneCaptcha;
    /**
     * needCaptcha is false unless set, so by default the body declares that no code comes with it.
     */
    private boolean needCaptcha;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhoneCaptcha(String phoneCaptcha) {
        this.phoneCaptcha = phoneCaptcha;
    }

    public void setNeedCaptcha(boolean needCaptcha) {
        this.needCaptcha = needCaptcha;
    }
}
