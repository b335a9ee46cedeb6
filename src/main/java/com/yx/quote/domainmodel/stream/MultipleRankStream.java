/*
 * Sends a fixed batch of rank requests through the loader in one query and keeps the rows of the
 * latest accepted answer. load turns the loader's response stream into a Completable. Each
 * response goes through answer first, and only accepted ones replace rankInfoList, which readers
 * get through getRankInfoList.
 */
package com.yx.quote.domainmodel.stream;

import com.yx.quote.conduct.http.QuoteHttpLoader;
import com.yx.quote.domainmodel.base.SubscribableStream;
import com.yx.quote.domainmodel.stream.bean.RankInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.rxjava3.core.Completable;

/**
 * Several rank lists asked together; built by QuoteManager.buildMultipleRankStream.
 */
public class MultipleRankStream extends SubscribableStream {

    private final String tag;
    private final List<RankInfo> requests;
    /**
     * Starts as an empty list so readers never get null. It is only ever replaced whole, never
     * changed in place, and volatile makes the new list visible to other threads.
     */
    private volatile List<RankInfo> rankInfoList = Collections.emptyList();

    public MultipleRankStream(String tag, List<RankInfo> requests) {
        this.tag = tag;
        // Copied, so later changes to the caller's list do not change what load sends; a null list
        // throws here.
        this.requests = new ArrayList<>(requests);
    }

    public String getTag() {
        return tag;
    }

    /**
     * The answered ranks, one per request in the request's order.
     */
    public List<RankInfo> getRankInfoList() {
        return rankInfoList;
    }

    @Override
    public Completable load(QuoteHttpLoader loader) {
        return loader.queryRank(requests)
                .doOnNext(response -> {
                    if (answer(response)) {
                        // Missing data or a missing list becomes an empty list rather than null.
                        rankInfoList = response.getData() == null || response.getData().getList() == null
                                ? Collections.emptyList() : response.getData().getList();
                    }
                })
                .ignoreElements();
    }
}
