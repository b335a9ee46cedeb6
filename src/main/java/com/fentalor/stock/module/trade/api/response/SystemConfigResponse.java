package com.fentalor.stock.module.trade.api.response;

/**
 * A system config entry: the recommended operations (comma-separated keys).
 */
public class SystemConfigResponse {

    private String recommendKeys;

    public String getRecommendKeys() {
        return recommendKeys;
    }
}
