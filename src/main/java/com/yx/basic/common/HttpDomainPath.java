/*
 * Each getter reads the current environment from AppConnEnvMgr and passes its domain through
 * Environment.resolve, so nothing is cached and an environment switch shows up at the next call.
 */
package com.yx.basic.common;

import com.yx.basic.bean.KeyValue;
import com.yx.basic.model.http.env.Environment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The hosts of the current environment, each looked up anew on every call (see
 * Environment.resolve), and the web pages built on them.
 */
public final class HttpDomainPath {

    private HttpDomainPath() {
    }

    /**
     * The H5 host: web pages of the app.
     */
    public static String getH5DomainUrl() {
        return Environment.resolve(AppConnEnvMgr.getEnvironment().getWebCenterDomain());
    }

    /**
     * The quote and information host.
     */
    public static String getHzDomainUrl() {
        return Environment.resolve(AppConnEnvMgr.getEnvironment().getQuoteInfoCenterDomain());
    }

    /**
     * The trade and account host.
     */
    public static String getJyDomainUrl() {
        return Environment.resolve(AppConnEnvMgr.getEnvironment().getJyCenterDomain());
    }

    /**
     * A web page on the H5 host. Each pair is appended to the end of the URL (after any "#"
     * route, which the pages read), its value URL-encoded: "/a.html#/" with openAccount=1 gives
     * "https://host/a.html#/?openAccount=1".
     */
    public static String buildWebUrl(String path, KeyValue<?, ?>... query) {
        StringBuilder url = new StringBuilder(getH5DomainUrl()).append(path);
        for (KeyValue<?, ?> pair : query) {
            // The separator looks for "?" anywhere in the URL built so far, so a path already
            // holding one, like "/a.html?x=1", gets "&" before its first pair. Keys are appended
            // as they are; only values are encoded, and a null value becomes the text "null".
            url.append(url.indexOf("?") < 0 ? '?' : '&')
                    .append(pair.getKey())
                    .append('=')
                    .append(encode(String.valueOf(pair.getValue())));
        }
        return url.toString();
    }

    private static String encode(String value) {
        try {
            // Every JVM supports UTF-8, so the fallback to the raw value is not expected to run.
            // URLEncoder turns a space into "+".
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
