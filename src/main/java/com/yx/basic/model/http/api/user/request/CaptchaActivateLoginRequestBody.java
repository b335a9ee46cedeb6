/*
 * Gathers one activate-and-login request through setters only, so its values are written here and
 * never read back through this class.
 */
package com.yx.basic.model.http.api.user.request;

/**
 * Activates an account opened at the broker and logs in: the SMS code (type 106) together with
 * the ID number on the account; the phone is encrypted by the caller.
 */
public class CaptchaActivateLoginRequestBody {

    private String areaCode;
    private String phoneNumber;
    private String captcha;
    /**
     * identifyCode is the ID number sent alongside the SMS code in captcha.
     */
    private String identifyCode;
    /**
     * The three display settings are primitive ints, so one that is never set holds 0 rather than
     * being absent.
     */
    private int languageHk;
    private int lineColorHk;
    private int quoteChartHk;

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public void setIdentifyCode(String identifyCode) {
        this.identifyCode = identifyCode;
    }

    public void setLanguageHk(int languageHk) {
        this.languageHk = languageHk;
    }

    public void setLineColorHk(int lineColorHk) {
        this.lineColorHk = lineColorHk;
    }

    public void setQuoteChartHk(int quoteChartHk) {
        this.quoteChartHk = quoteChartHk;
    }
}
