/*
 * Stand-in for the Tencent captcha SDK's RetCode (com.tencent.captcha.sdk), which no registry
 * serves: the result code of a captcha session.
 */
package com.tencent.captcha.sdk;

public enum RetCode {
    OK(0),
    NOT_INIT(-1);

    private final int code;

    RetCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
