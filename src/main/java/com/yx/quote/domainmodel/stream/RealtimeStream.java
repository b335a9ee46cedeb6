/*
 * Keeps the latest realtime quotes for a copied list of stocks, loaded by id at a level and
 * permission. load asks the loader and swaps in the quote list of each accepted answer. pushOf
 * instead builds a one-stock stream that already holds a quote and is marked as pushed, so a
 * pushed quote arrives in the same shape as a loaded one.
 */
package com.yx.quote.domainmodel.stream;

import com.yx.quote.conduct.http.QuoteHttpLoader;
import com.yx.quote.domainmodel.base.SubscribableStream;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.rxjava3.core.Completable;

/**
 * The realtime quotes of a list of stocks; built by QuoteManager.buildRealtimeStream.
 */
public class RealtimeStream extends SubscribableStream {

    private final List<Stock> stocks;
    private final int level;
    private final int permission;
    /**
     * Empty, never null, until an accepted answer. It is replaced whole, so a reader holding the
     * old list sees it unchanged.
     */
    private volatile List<QuoteInfo> infos = Collections.emptyList();

    public RealtimeStream(List<Stock> stocks, int level, int permission) {
        this.stocks = new ArrayList<>(stocks);
        this.level = level;
        this.permission = permission;
    }

    public List<Stock> getStocks() {
        return stocks;
    }

    /**
     * The quotes of the last answer, in the host's order; stocks it does not know have none.
     */
    public List<QuoteInfo> getInfos() {
        return infos;
    }

    /**
     * The quote of a one-stock stream, or null before an answer.
     */
    public QuoteInfo getSingleInfo() {
        // Takes the first quote whatever the number of stocks. It is null before an answer and
        // also after an accepted answer with no quotes.
        return infos.isEmpty() ? null : infos.get(0);
    }

    /**
     * A stream holding just one stock's new quote, pushed: what a push of that quote brings.
     */
    public RealtimeStream pushOf(QuoteInfo info) {
        // The push keeps this stream's level and permission, but its stock comes from the quote
        // itself, not from this stream's list.
        RealtimeStream push = new RealtimeStream(Collections.singletonList(info.getStock()), level, permission);
        // The quote is set directly rather than loaded, and only then is the stream marked as
        // succeeded and its source set to push.
        push.infos = Collections.singletonList(info);
        push.succeed();
        push.setSource(SOURCE_PUSH);
        return push;
    }

    @Override
    public Completable load(QuoteHttpLoader loader) {
        List<String> ids = new ArrayList<>();
        for (Stock stock : stocks) {
            ids.add(stock.getId());
        }
        return loader.queryRealtime(ids, level, permission)
                .doOnNext(response -> {
                    if (answer(response)) {
                        // A null payload or a null list becomes an empty list.
                        infos = response.getData() == null || response.getData().getList() == null
                                ? Collections.emptyList() : response.getData().getList();
                    }
                })
                .ignoreElements();
    }
}
