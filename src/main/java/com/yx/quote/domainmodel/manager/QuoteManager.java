/*
 * Turns streams into RxJava results. The static build methods only construct streams, and the
 * instance methods run a stream's load() through the one QuoteHttpLoader. requestStream loads
 * once. beginWatchStream loads on a timer, one poll at a time, and after each poll emits the same
 * stream object again with its source and error updated. Because the same instance is emitted
 * every time, a subscriber that keeps an earlier emission sees later polls change it.
 */
package com.yx.quote.domainmodel.manager;

import com.yx.basic.utils.log.YXLog;
import com.yx.quote.conduct.http.QuoteHttpLoader;
import com.yx.quote.domainmodel.base.DomainModelStream;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.stream.MultipleRankStream;
import com.yx.quote.domainmodel.stream.MultipleTimeSharingStream;
import com.yx.quote.domainmodel.stream.OptionChainStream;
import com.yx.quote.domainmodel.stream.RealtimeStream;
import com.yx.quote.domainmodel.stream.StocksStream;
import com.yx.quote.domainmodel.stream.bean.RankInfo;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

/**
 * Builds quote streams and answers them from the quote host: once (requestStream) or again and
 * again until disposed (beginWatchStream). Answers arrive on the main thread.
 */
public class QuoteManager {

    private static final String TAG = "QuoteManager";
    /**
     * The poll interval in seconds of a watch whose caller gives none (0: it counted on the push).
     */
    public static final int DEFAULT_FREQ = 5;
    /**
     * The error of a watch's poll that got no answer (no network, a timeout).
     */
    public static final int ERROR_NO_ANSWER = -1;

    /**
     * The loader through which every stream of this manager is loaded.
     */
    private final QuoteHttpLoader loader;

    /**
     * Debug switch: merge quote updates whatever their time stamps. Each answer here replaces the
     * last one whole, so there is nothing to switch.
     */
    public static void mergeQuoteIgnoreTime(boolean ignoreTime) {
    }

    public QuoteManager(QuoteHttpLoader loader) {
        this.loader = loader;
    }

    public static RealtimeStream buildRealtimeStream(List<Stock> stocks, int level, int permission) {
        return new RealtimeStream(stocks, level, permission);
    }

    public static RealtimeStream buildRealtimeStream(Stock stock, int level, int permission) {
        // Collections.singletonList gives a one-element list that cannot be changed.
        return new RealtimeStream(java.util.Collections.singletonList(stock), level, permission);
    }

    public static RealtimeStream buildRealtimeStream(Stock stock, int level, boolean extra, int permission) {
        // extra is not passed on, so this gives the same stream as the three-argument form.
        return buildRealtimeStream(stock, level, permission);
    }

    /**
     * The time-sharing points of the stocks over the last days (1: today).
     */
    public static MultipleTimeSharingStream buildMultipleTimeSharingStream(Collection<Stock> stocks, int days, int permission) {
        return new MultipleTimeSharingStream(stocks, days, permission);
    }

    /**
     * The news lists' form: level and permission as above; the flag asks for no more fields.
     */
    public static RealtimeStream buildRealtimeStream(List<Stock> stocks, int level, boolean extra, int permission) {
        return buildRealtimeStream(stocks, level, permission);
    }

    public static MultipleRankStream buildMultipleRankStream(String tag, List<RankInfo> ranks) {
        return new MultipleRankStream(tag, ranks);
    }

    /**
     * A search for the keyword in the markets (all when null), of the type1 kinds (all when null),
     * from the result at from, count results.
     */
    public static StocksStream buildStocksStream(String keyword, int from, int count, String[] markets,
                                                 String[] excludeMarkets, int[] type1s) {
        // The narrower type filters and the excluded kinds are left null, and mode is 0.
        return buildStocksStream(keyword, from, count, markets, excludeMarkets, type1s, null, null, 0,
                null, null, null);
    }

    public static StocksStream buildStocksStream(String keyword, int from, int count, String[] markets,
                                                 String[] excludeMarkets, int[] type1s, int[] type2s,
                                                 int[] type3s, int mode, int[] excludeType1s,
                                                 int[] excludeType2s, int[] excludeType3s) {
        return new StocksStream(keyword, from, count, markets, excludeMarkets, type1s, type2s, type3s, mode,
                excludeType1s, excludeType2s, excludeType3s);
    }

    public static OptionChainStream buildOptionChainStream(Stock stock, long maturityDate, double pricePivot,
                                                           int len, int pageMode, int periodType) {
        return new OptionChainStream(stock, maturityDate, pricePivot, len, pageMode, periodType);
    }

    /**
     * The stream, answered once. A failed call errors; a refusal of the host is in the stream's error.
     */
    public <S extends DomainModelStream> Single<S> requestStream(S stream) {
        // setSource runs only when load completes. If load errors, the Single errors and the
        // stream keeps its earlier source.
        return stream.load(loader)
                .doOnComplete(() -> stream.setSource(DomainModelStream.SOURCE_REQUEST))
                .toSingleDefault(stream);
    }

    /**
     * The stream, answered at once and then every freq seconds until disposed. The first answer is
     * a request's, the later ones stand in for the push. A poll that fails does not end the watch:
     * it comes as an unsuccessful stream with ERROR_NO_ANSWER.
     */
    public <S extends DomainModelStream> Observable<S> beginWatchStream(S stream, int freq) {
        // Tick 0 comes at once and the next ones every period seconds. A freq of 0 or below falls
        // back to DEFAULT_FREQ, so freq 0 polls at 0, 5 and 10 seconds.
        return Observable.interval(0, freq > 0 ? freq : DEFAULT_FREQ, TimeUnit.SECONDS)
                .concatMapSingle(tick -> stream.load(loader)
                        .doOnError(e -> {
                            YXLog.e(TAG, "watch poll failed", e);
                            stream.fail(ERROR_NO_ANSWER, e.getMessage());
                        })
                        .onErrorComplete()
                        .doOnComplete(() -> stream.setSource(tick == 0
                                ? DomainModelStream.SOURCE_REQUEST : DomainModelStream.SOURCE_PUSH))
                        .toSingleDefault(stream));
    }

    /**
     * As beginWatchStream(stream, freq), its first answer after delay seconds.
     */
    public <S extends DomainModelStream> Observable<S> beginWatchStream(S stream, int freq, int delay) {
        // delaySubscription holds back the interval itself. With delay 2 and freq 5, polls come at
        // 2, 7 and 12 seconds, and tick 0 is still marked as the request.
        return beginWatchStream(stream, freq).delaySubscription(delay, TimeUnit.SECONDS);
    }

    public <S extends DomainModelStream> Observable<S> beginWatchStream(S stream) {
        return beginWatchStream(stream, DEFAULT_FREQ);
    }
}
