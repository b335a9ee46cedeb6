/*
 * Carries the sent code as a single read-only string, null when the server returns none.
 */
package com.yx.basic.model.http.api.user.response;

/**
 * A sent SMS or e-mail code. Posted on the bus, it fills the code field in test builds.
 */
public class CaptchaResponse {

    private String captcha;

    public String getCaptcha() {
        return captcha;
    }
}
