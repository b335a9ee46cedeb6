/*
 * Holds the three values of one phone change as write-only strings, each null until its setter
 * runs.
 */
package com.yx.basic.model.http.api.user.request;

/**
 * Binds a new phone (encrypted), proved by the SMS code of type 103 sent to it.
 */
public class ReplacePhoneRequestBody {

    private String areaCode;
    private String captcha;
    private String phoneNumber;

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
