/*
 * Stand-in for the Tencent captcha SDK's TencentCaptchaParam (com.tencent.captcha.sdk): one
 * session's WebView and captcha app id.
 */
package com.tencent.captcha.sdk;

import android.webkit.WebView;

public class TencentCaptchaParam {

    final WebView webView;
    final String captchaAppid;

    private TencentCaptchaParam(Builder builder) {
        this.webView = builder.webView;
        this.captchaAppid = builder.captchaAppid;
    }

    public static class Builder {
        private WebView webView;
        private String captchaAppid;

        public Builder setWebView(WebView webView) {
            this.webView = webView;
            return this;
        }

        public Builder setCaptchaAppid(String captchaAppid) {
            this.captchaAppid = captchaAppid;
            return this;
        }

        public TencentCaptchaParam build() {
            return new TencentCaptchaParam(this);
        }
    }
}
