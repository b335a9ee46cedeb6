/*
 * Holds one login's details in four final fields with no getters; LoginParamsStore writes an
 * instance out through Gson, which reads the fields by reflection and not through methods.
 */
package com.fentalor.stock.module.user.login;

/**
 * How the user last logged in: the login mode (2 is by SMS code), the area code and phone, and the
 * account they typed (or their client id).
 */
public class LoginParams {

    private final int loginMode;
    private final String areaCode;
    private final String phoneNumber;
    private final String account;

    public LoginParams(int loginMode, String areaCode, String phoneNumber, String account) {
        this.loginMode = loginMode;
        this.areaCode = areaCode;
        this.phoneNumber = phoneNumber;
        this.account = account;
    }
}
