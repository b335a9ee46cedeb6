/*
 * Stand-in for the Tencent captcha SDK's TencentCaptchaConfig (com.tencent.captcha.sdk): the
 * SDK's set-up, with the user's privacy consent and the device id provider.
 */
package com.tencent.captcha.sdk;

import android.content.Context;

public class TencentCaptchaConfig {

    final Context context;
    final ITencentCaptchaPrivacyPolicy privacyPolicy;
    final ICaptchaDeviceInfoProvider deviceInfoProvider;

    private TencentCaptchaConfig(Builder builder) {
        this.context = builder.context;
        this.privacyPolicy = builder.privacyPolicy;
        this.deviceInfoProvider = builder.deviceInfoProvider;
    }

    public interface ITencentCaptchaPrivacyPolicy {
        boolean userAgreement();
    }

    public interface ICaptchaDeviceInfoProvider {
        String getAndroidId();
    }

    public static class Builder {
        private final Context context;
        private final ITencentCaptchaPrivacyPolicy privacyPolicy;
        private final ICaptchaDeviceInfoProvider deviceInfoProvider;

        public Builder(Context context, ITencentCaptchaPrivacyPolicy privacyPolicy,
                ICaptchaDeviceInfoProvider deviceInfoProvider) {
            this.context = context;
            this.privacyPolicy = privacyPolicy;
            this.deviceInfoProvider = deviceInfoProvider;
        }

        public TencentCaptchaConfig build() {
            return new TencentCaptchaConfig(this);
        }
    }
}
