/*
 * Carries the answer of QuoteHttpLoader.queryKLineDatas: the market and code the bars belong to,
 * and the bars themselves.
 */
package com.yx.quote.conduct.http.api.response;

import com.yx.quote.domainmodel.model.quote.data.KLineData;

import java.util.List;

/**
 * A stock's K-line bars, oldest first.
 */
public class KLineResponse {

    private String market;
    private String code;
    private List<KLineData> list;

    public String getMarket() {
        return market;
    }

    public String getCode() {
        return code;
    }

    /**
     * Returns the list itself, not a copy, and null when the answer held none.
     */
    public List<KLineData> toKLineDatas() {
        return list;
    }
}
