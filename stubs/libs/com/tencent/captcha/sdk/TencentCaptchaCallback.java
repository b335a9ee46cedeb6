/*
 * Stand-in for the Tencent captcha SDK's TencentCaptchaCallback (com.tencent.captcha.sdk): how a
 * captcha session reports back.
 */
package com.tencent.captcha.sdk;

import org.json.JSONObject;

public interface TencentCaptchaCallback {
    /**
     * The session's result; with RetCode.OK the JSON holds ret (0 = passed), ticket and randstr.
     */
    void finish(RetCode retCode, JSONObject result);

    void exception(Throwable throwable);
}
