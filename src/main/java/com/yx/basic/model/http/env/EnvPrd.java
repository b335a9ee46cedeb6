/*
 * Supplies production base URLs for each backend service as a single shared instance. The broker
 * web, broker trade, and web center domains pick one of two hosts from EnvironmentKt.isHs(). That
 * check runs on every call, so a change to the global environment id takes effect without a new
 * instance. The AI, trade, quote, and wj domains are fixed.
 */
package com.yx.basic.model.http.env;

public final class EnvPrd extends Environment {
    public static final EnvPrd INSTANCE = new EnvPrd();

    /**
     * The private constructor keeps INSTANCE as the only object of this type.
     */
    private EnvPrd() {
        super(null);
    }

    @Override
    public String getBrokerWebCenterDomain() {
        // When isHs() is true the host is m-partner3; otherwise it is m-partner.
        return EnvironmentKt.isHs() ? "https://m-partner3.brokerhk.example" : "https://m-partner.brokerhk.example";
    }

    @Override
    public String getJyBrokerCenterDomain() {
        return EnvironmentKt.isHs() ? "https://jy-partner3.brokerhk.example" : "https://jy-partner.brokerhk.example";
    }

    @Override
    public String getWebCenterDomain() {
        return EnvironmentKt.isHs() ? "https://m-partner3.brokerhk.example" : "https://m-partner.brokerhk.example";
    }

    @Override
    public String getAiCenterDomain() {
        return "https://aigc-front.securities.example";
    }

    @Override
    public String getJyCenterDomain() {
        return "https://jy.tradecloud.example";
    }

    @Override
    public String getQuoteInfoCenterDomain() {
        return "https://hz.tradecloud.example";
    }

    @Override
    public String getWjCenterDomain() {
        return "https://wj.tradecloud.example";
    }
}
