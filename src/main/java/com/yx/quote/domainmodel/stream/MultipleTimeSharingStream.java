/*
 * Asks the loader for the time-sharing points of a fixed set of stocks over a number of days at a
 * given permission. It keeps the last accepted answer as a map from stock id to points. Each load
 * rebuilds the id list from the copied stocks in their order, and only responses that answer
 * accepts replace the map.
 */
package com.yx.quote.domainmodel.stream;

import com.yx.quote.conduct.http.QuoteHttpLoader;
import com.yx.quote.domainmodel.base.SubscribableStream;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.data.TimeSharingData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import io.reactivex.rxjava3.core.Completable;

/**
 * The time-sharing points of several stocks over the last days; built by
 * QuoteManager.buildMultipleTimeSharingStream.
 */
public class MultipleTimeSharingStream extends SubscribableStream {

    private final List<Stock> stocks;
    private final int days;
    private final int permission;
    /**
     * Starts empty, never null, and is replaced whole on each accepted answer; volatile so readers
     * on other threads see the new map.
     */
    private volatile Map<String, List<TimeSharingData>> dataInfos = Collections.emptyMap();

    public MultipleTimeSharingStream(Collection<Stock> stocks, int days, int permission) {
        // Copied, so the stocks asked for cannot change after construction; a null collection
        // throws here.
        this.stocks = new ArrayList<>(stocks);
        this.days = days;
        this.permission = permission;
    }

    /**
     * The points of each stock by its id ("hk00700"), oldest first.
     */
    public Map<String, List<TimeSharingData>> getDataInfos() {
        return dataInfos;
    }

    @Override
    public Completable load(QuoteHttpLoader loader) {
        // Built fresh on every load from the copied stocks, in their order.
        List<String> ids = new ArrayList<>();
        for (Stock stock : stocks) {
            ids.add(stock.getId());
        }
        return loader.queryTimeSharing(ids, days, permission)
                .doOnNext(response -> {
                    if (answer(response)) {
                        // A null payload gives an empty map, so getDataInfos never returns null.
                        dataInfos = response.getData() == null ? Collections.emptyMap() : response.getData();
                    }
                })
                .ignoreElements();
    }
}
