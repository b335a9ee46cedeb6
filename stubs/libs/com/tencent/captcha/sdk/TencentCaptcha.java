/*
 * Stand-in for the Tencent captcha SDK's TencentCaptcha (com.tencent.captcha.sdk), whose puzzle
 * page and verification service cannot be reached here. A session hands back a passed result
 * with a fresh ticket (bound to the app id and the device) and a random string, on the main
 * thread, unless it is stopped first. Without init, or without the user's privacy consent, the
 * session fails.
 */
package com.tencent.captcha.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public final class TencentCaptcha {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private static TencentCaptchaConfig config;
    private static Runnable pending;

    private TencentCaptcha() {
    }

    public static void init(TencentCaptchaConfig captchaConfig) {
        config = captchaConfig;
    }

    public static void start(TencentCaptchaCallback callback, TencentCaptchaParam param) {
        stop();
        pending = () -> {
            pending = null;
            if (config == null) {
                callback.finish(RetCode.NOT_INIT, new JSONObject());
                return;
            }
            if (!config.privacyPolicy.userAgreement()) {
                callback.exception(new IllegalStateException("captcha privacy policy not agreed"));
                return;
            }
            if (TextUtils.isEmpty(param.captchaAppid)) {
                callback.exception(new IllegalArgumentException("captcha app id missing"));
                return;
            }
            try {
                String device = config.deviceInfoProvider.getAndroidId();
                JSONObject result = new JSONObject();
                result.put("ret", 0);
                result.put("ticket", "tr-" + param.captchaAppid + "-" + device + "-" + UUID.randomUUID());
                result.put("randstr", "@" + UUID.randomUUID().toString().substring(0, 8));
                callback.finish(RetCode.OK, result);
            } catch (JSONException e) {
                callback.exception(e);
            }
        };
        HANDLER.post(pending);
    }

    /**
     * Ends the session; a result not yet handed back is dropped.
     */
    public static void stop() {
        if (pending != null) {
            HANDLER.removeCallbacks(pending);
            pending = null;
        }
    }
}
