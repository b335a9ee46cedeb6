/*
 * Immutable value built from four placement figures. Its one method turns them into the web
 * address of the declaration page.
 */
package com.fentalor.stock.module.quote.api.bean;

import com.yx.basic.common.HttpDomainPath;

import java.util.Locale;

/**
 * A placement as the independence declaration page is asked for it.
 */
public class EcmSubInfo {
    private final String ecmId;
    private final double ecmFee;
    private final String applyQuantity;
    private final String subMoney;

    public EcmSubInfo(String ecmId, double ecmFee, String applyQuantity, String subMoney) {
        this.ecmId = ecmId;
        this.ecmFee = ecmFee;
        this.applyQuantity = applyQuantity;
        this.subMoney = subMoney;
    }

    /**
     * %s prints ecmFee through Double.toString, so 12.5 gives "12.5" and 100 gives "100.0". The
     * strings go in as they are, and a null shows as "null". The finished path is then passed to
     * HttpDomainPath.buildWebUrl.
     */
    public String buildIndependenceUrl() {
        return HttpDomainPath.buildWebUrl(String.format(Locale.ENGLISH,
                "/webapp/market/independence.html?ecmId=%s&ecmFee=%s&applyQuantity=%s&subMoney=%s",
                ecmId, ecmFee, applyQuantity, subMoney));
    }
}
