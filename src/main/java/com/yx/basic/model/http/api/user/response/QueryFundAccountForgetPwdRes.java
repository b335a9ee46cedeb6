/*
 * Holds three read-only strings; a field the server leaves out is null, so check which of e-mail
 * or phone came back before using one.
 */
package com.yx.basic.model.http.api.user.response;

/**
 * Where a fund account's reset code went: its e-mail, or its area code and phone.
 */
public class QueryFundAccountForgetPwdRes {

    private String email;
    private String areaCode;
    private String phoneNumber;

    public String getEmail() {
        return email;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
