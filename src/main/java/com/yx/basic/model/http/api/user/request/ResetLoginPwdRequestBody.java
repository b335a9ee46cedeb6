/*
 * Collects one forgotten-password reset as write-only fields: the phone, its code, the new
 * password and the user type.
 */
package com.yx.basic.model.http.api.user.request;

/**
 * Resets a forgotten login password with the SMS code sent to the phone (type 102); phone and
 * password are encrypted by the caller.
 */
public class ResetLoginPwdRequestBody {

    private String areaCode;
    /**
     * The code goes in phoneCaptcha here, not in a field named captcha as in the login bodies.
     */
    private String phoneCaptcha;
    private String phoneNumber;
    private String password;
    /**
     * userType is a primitive int and holds 0 when never set.
     */
    private int userType;

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setPhoneCaptcha(String phoneCaptcha) {
        this.phoneCaptcha = phoneCaptcha;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }
}
