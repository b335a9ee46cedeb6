/*
 * Supplies SIT base URLs for each backend service as a single shared instance. The broker web,
 * broker trade, and web center domains switch on EnvironmentKt.isHs() on every call. Most hosts
 * carry explicit port 6443. In the HS case the broker web and web center hosts are identical,
 * while the non-HS case uses different hosts for them.
 */
package com.yx.basic.model.http.env;

public final class EnvSit extends Environment {
    public static final EnvSit INSTANCE = new EnvSit();

    private EnvSit() {
        super(null);
    }

    @Override
    public String getBrokerWebCenterDomain() {
        // The HS host has no port here, but the non-HS host uses 6443.
        return EnvironmentKt.isHs() ? "https://m-alt-uat.tradecloud.example" : "https://m-broker-uat.tradecloud.example:6443";
    }

    @Override
    public String getJyBrokerCenterDomain() {
        return EnvironmentKt.isHs() ? "https://jy-alt-uat.tradecloud.example:6443" : "https://jy-main-uat.tradecloud.example:6443";
    }

    @Override
    public String getWebCenterDomain() {
        return EnvironmentKt.isHs() ? "https://m-alt-uat.tradecloud.example" : "https://m-main-uat.tradecloud.example:6443";
    }

    @Override
    public String getAiCenterDomain() {
        return "https://aigc-front-sit.securities.example";
    }

    @Override
    public String getJyCenterDomain() {
        // The trade, quote, and wj domains do not depend on isHs().
        return "https://jy-uat.tradecloud.example:6443";
    }

    @Override
    public String getQuoteInfoCenterDomain() {
        return "https://hz-uat.tradecloud.example:6443";
    }

    @Override
    public String getWjCenterDomain() {
        return "https://wj-uat.tradecloud.example:6443";
    }
}
