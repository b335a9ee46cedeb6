/*
 * Holds one send-code request in write-only fields; whichever of phone or e-mail the caller leaves
 * unset stays null.
 */
package com.yx.basic.model.http.api.user.request;

/**
 * Asks the server to send a code by SMS (phone encrypted) or e-mail.
 */
public class CaptchaRequestBody {

    private String areaCode;
    /**
     * The business the code is for: 101 register, 102 reset password, 104 account login, 105 login, 106 register and login, 201 trade password, 302 unbind.
     */
    private int type;
    private String phoneNumber;
    /**
     * 0 a personal user, 1 an organisation.
     */
    private int userType;
    /**
     * The human check's ticket and random string, when one was passed.
     */
    private String ticket;
    private String randStr;
    private String email;
    /**
     * clientId stays null unless setClientId is called.
     */
    private String clientId;

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    /**
     * type is a primitive int, so a body whose type was never set holds 0, which is none of the
     * listed business codes.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * userType also defaults to 0, the personal-user code, so an organisation has to be set
     * explicitly.
     */
    public void setUserType(int userType) {
        this.userType = userType;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public void setRandStr(String randStr) {
        this.randStr = randStr;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }
}
