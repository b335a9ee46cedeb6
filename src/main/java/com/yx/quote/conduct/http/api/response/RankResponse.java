/*
 * The answer of QuoteHttpLoader.queryRank; list is null when the answer held none.
 */
package com.yx.quote.conduct.http.api.response;

import com.yx.quote.domainmodel.stream.bean.RankInfo;

import java.util.List;

/**
 * The rank lists asked for, each with its rows.
 */
public class RankResponse {

    private List<RankInfo> list;

    public List<RankInfo> getList() {
        return list;
    }
}
