/*
 * Collects one login-or-register request: phone and SMS code, code type, user type and counter
 * account, registration options, the local display settings and the privacy consents. Only
 * areaCode and userType can be read back; every other field is write-only.
 */
package com.yx.basic.model.http.api.user.request;

/**
 * A login or registration by SMS code. The phone is encoded; the local settings go along so a new
 * account starts with them.
 */
public class CaptchaLoginRequestBody {

    private String areaCode;
    private String phoneNumber;
    private String captcha;
    /**
     * The code's business type (104 account login, 106 register and login).
     */
    private int captchaType;
    private int userType;
    /**
     * The counter account logging in with the code (type 104).
     */
    private String account;
    /**
     * Registers anew even when the phone has an account.
     */
    private boolean forceRegister;
    /**
     * inviterCode stays null until setInviterCode is called.
     */
    private String inviterCode;
    /**
     * The display settings are primitive ints and hold 0 when never set, while the consent fields
     * are Integer and hold null, so an unset consent can be told apart from a 0.
     */
    private int languageHk;
    private int lineColorHk;
    private int quoteChartHk;
    /**
     * Privacy consents: may the broker call, text, e-mail or post to the user.
     */
    private Integer phoneSet;
    /**
     * Boxed like phoneSet, each is null until its own setter is called.
     */
    private Integer smsSet;
    private Integer emailSet;
    private Integer mailSet;

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    /**
     * captchaType is a primitive int, so a body whose type was never set holds 0, which is none of
     * the listed codes.
     */
    public void setCaptchaType(int captchaType) {
        this.captchaType = captchaType;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * forceRegister is false unless set, so by default the request does not ask for a new
     * registration.
     */
    public void setForceRegister(boolean forceRegister) {
        this.forceRegister = forceRegister;
    }

    public void setInviterCode(String inviterCode) {
        this.inviterCode = inviterCode;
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

    public void setPhoneSet(Integer phoneSet) {
        this.phoneSet = phoneSet;
    }

    public void setSmsSet(Integer smsSet) {
        this.smsSet = smsSet;
    }

    public void setEmailSet(Integer emailSet) {
        this.emailSet = emailSet;
    }

    public void setMailSet(Integer mailSet) {
        this.mailSet = mailSet;
    }
}
