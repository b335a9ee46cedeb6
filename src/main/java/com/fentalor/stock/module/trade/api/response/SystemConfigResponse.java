/*
 * Holds two optional strings from a config entry, recommendKeys and content, returned as received;
 * callers split the comma list themselves.
 */
package com.fentalor.stock.module.trade.api.response;

/**
 * A system config entry: the recommended operations (comma-separated keys), or a notice's text.
 */
public class SystemConfigResponse {

    private String recommendKeys;
    private String content;

    public String getContent() {
        return content;
    }

    public String getRecommendKeys() {
        return recommendKeys;
    }
}
