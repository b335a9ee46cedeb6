/*
 * Supplies UAT base URLs for each backend service as a single shared instance. The broker web,
 * broker trade, and web center domains switch on EnvironmentKt.isHs(), with the HS hosts on port
 * 6443. The quote domain depends on a feature switch rather than the organization. All values are
 * computed on each call, so flag changes take effect immediately.
 */
package com.yx.basic.model.http.env;

import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;

public final class EnvUat extends Environment {
    public static final EnvUat INSTANCE = new EnvUat();

    private EnvUat() {
        super(null);
    }

    @Override
    public String getBrokerWebCenterDomain() {
        return EnvironmentKt.isHs() ? "https://m-alt-uat.tradecloud.example:6443" : "https://m-partner-uat.brokerhk.example";
    }

    @Override
    public String getJyBrokerCenterDomain() {
        return EnvironmentKt.isHs() ? "https://jy-alt-uat.tradecloud.example:6443" : "https://jy-partner-uat.brokerhk.example";
    }

    @Override
    public String getQuoteInfoCenterDomain() {
        // The feature strategy is consulted on every call. When STOCK_QUOTE_UAT is not supported,
        // UAT points quotes at the same host as production, and the UAT quote host is used only
        // when the feature is on.
        boolean supportUatQuote = SingleManager.getFeatureStrategy().isSupportFeature(Feature.STOCK_QUOTE_UAT);
        return !supportUatQuote ? "https://hz.tradecloud.example" : "https://hz-uat.tradecloud.example:6443";
    }

    @Override
    public String getWebCenterDomain() {
        return EnvironmentKt.isHs() ? "https://m-alt-uat.tradecloud.example:6443" : "https://m-partner-uat.brokerhk.example";
    }

    @Override
    public String getAiCenterDomain() {
        return "https://aigc-front-uat.securities.example";
    }

    @Override
    public String getJyCenterDomain() {
        return "https://jy-uat.tradecloud.example:6443";
    }

    @Override
    public String getWjCenterDomain() {
        return "https://wj-uat.tradecloud.example:6443";
    }
}
