package com.yx.quote.domainmodel.stream;

import com.yx.quote.conduct.http.QuoteHttpLoader;
import com.yx.quote.domainmodel.base.SubscribableStream;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.data.TimeSharingData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.rxjava3.core.Completable;

/**
 * The day's time-sharing points of several stocks; built by
 * QuoteManager.buildMultipleTimeSharingStream.
 */
public class MultipleTimeSharingStream extends SubscribableStream {

    private final List<Stock> stocks;
    private final int days;
    private final int permission;
    private volatile Map<String, List<TimeSharingData>> dataInfos = Collections.emptyMap();

    public MultipleTimeSharingStream(Collection<? extends Stock> stocks, int days, int permission) {
        this.stocks = new ArrayList<>(stocks);
        this.days = days;
        this.permission = permission;
    }

    /**
     * The points by stock id ("hk00700").
     */
    public Map<String, List<TimeSharingData>> getDataInfos() {
        return dataInfos;
    }

    @Override
    public Completable load(QuoteHttpLoader loader) {
        List<String> ids = new ArrayList<>();
        for (Stock stock : stocks) {
            ids.add(stock.getId());
        }
        return loader.queryTimeSharings(ids, days, permission)
                .doOnNext(response -> {
                    if (answer(response)) {
                        Map<String, List<TimeSharingData>> map = new LinkedHashMap<>();
                        if (response.getData() != null && response.getData().getList() != null) {
                            for (com.yx.quote.conduct.http.api.response.TimeSharingResponse.Item item : response.getData().getList()) {
                                map.put(item.getId(), item.getPoints());
                            }
                        }
                        dataInfos = map;
                    }
                })
                .ignoreElements();
    }
}
