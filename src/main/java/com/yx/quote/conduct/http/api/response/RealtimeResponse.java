/*
 * The answer of QuoteHttpLoader.queryRealtime; list is null when the answer held none.
 */
package com.yx.quote.conduct.http.api.response;

import com.yx.quote.domainmodel.model.quote.QuoteInfo;

import java.util.List;

/**
 * The quotes of the stocks asked for.
 */
public class RealtimeResponse {

    private List<QuoteInfo> list;

    public List<QuoteInfo> getList() {
        return list;
    }
}
