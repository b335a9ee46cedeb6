/*
 * Wraps the quote host's HTTP API. Each public method packs its arguments into a body map, gets
 * the Retrofit interface through api() and returns that call's Observable for the caller to
 * subscribe to. The class holds no state between calls, and a QuoteManager loads all of its
 * streams through one instance of it. The response classes in api.response are the data parts of
 * the answers, inside the QuoteHttpResponse envelope.
 */
package com.yx.quote.conduct.http;

import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.model.http.engine.HttpManager;
import com.yx.quote.conduct.http.api.response.GreyStockListResponse;
import com.yx.quote.conduct.http.api.response.KLineResponse;
import com.yx.quote.conduct.http.api.response.OptionChainResponse;
import com.yx.quote.conduct.http.api.response.QuoteHttpResponse;
import com.yx.quote.conduct.http.api.response.RankResponse;
import com.yx.quote.conduct.http.api.response.RealtimeResponse;
import com.yx.quote.conduct.http.api.response.StockListResponse;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.data.TimeSharingData;
import com.yx.quote.domainmodel.stream.bean.RankInfo;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The quote host's HTTP API (HttpDomainPath.getHzDomainUrl()). Answers arrive on the main thread.
 */
public class QuoteHttpLoader {

    /**
     * Each public method gets the interface here, right before its call, instead of keeping one in
     * a field.
     */
    private static Api api() {
        return HttpManager.create(Api.class, HttpDomainPath.getHzDomainUrl());
    }

    /**
     * The quotes of the stocks (by id, "hk00700"), at the level and permission the caller has.
     */
    public Observable<QuoteHttpResponse<RealtimeResponse>> queryRealtime(List<String> ids, int level, int permission) {
        // LinkedHashMap iterates in insertion order, so anything that walks the body sees ids,
        // level and permission in the order they are put here.
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("ids", ids);
        body.put("level", level);
        body.put("permission", permission);
        return api().queryRealtime(body);
    }

    /**
     * The time-sharing points of the stocks (by id) over the last days (1: today).
     */
    public Observable<QuoteHttpResponse<Map<String, List<TimeSharingData>>>> queryTimeSharing(List<String> ids, int days, int permission) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("ids", ids);
        body.put("days", days);
        body.put("permission", permission);
        return api().queryTimeSharing(body);
    }

    /**
     * The stock's last count K-line bars of the type (7 day, 8 week, 9 month), from start (0: the
     * latest), with prices adjusted as right says.
     */
    public Observable<QuoteHttpResponse<KLineResponse>> queryKLineDatas(Stock stock, String type, String start, String right,
                                                                        String count, int permission) {
        Map<String, Object> body = new LinkedHashMap<>();
        // stock.getId() runs as soon as the method is called, so a null stock throws here, before
        // any Observable exists. The strings go on as given, and their values are not checked.
        body.put("id", stock.getId());
        body.put("type", type);
        body.put("start", start);
        body.put("right", right);
        body.put("count", count);
        body.put("permission", permission);
        return api().queryKLine(body);
    }

    /**
     * Stocks whose code or name holds the keyword, filtered and paged as the request says.
     */
    public Observable<QuoteHttpResponse<StockListResponse>> searchStocks(Map<String, Object> request) {
        // The caller's map is sent unchanged, so it is up to the caller to match its key names and
        // values to the host's API.
        return api().searchStocks(request);
    }

    /**
     * The option chain of an underlying, as OptionChainStream asks for it.
     */
    public Observable<QuoteHttpResponse<OptionChainResponse>> queryOptionChain(Map<String, Object> request) {
        return api().queryOptionChain(request);
    }

    /**
     * Has the quote host take up the user's quote rights anew, after they changed.
     */
    public Observable<QuoteHttpResponse<Void>> resetQuoteAuth() {
        // The only call with no body; its Observable carries the envelope alone, with no data.
        return api().resetQuoteAuth();
    }

    /**
     * The grey-market stocks of a market.
     */
    public Observable<QuoteHttpResponse<GreyStockListResponse>> queryGreyStockList(String market) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("market", market);
        return api().queryGreyStockList(body);
    }

    /**
     * Rank lists: each sorted by its sort type and direction and paged by from and count.
     */
    public Observable<QuoteHttpResponse<RankResponse>> queryRank(List<RankInfo> ranks) {
        Map<String, Object> body = new LinkedHashMap<>();
        // The RankInfo list goes into the body whole, one entry for each rank list asked for.
        body.put("ranks", ranks);
        return api().queryRank(body);
    }

    /**
     * Retrofit builds this interface. Every path begins with a slash, and Retrofit resolves such a
     * path against the host root of the base URL, so any path part that getHzDomainUrl() carries
     * is dropped.
     */
    interface Api {
        @POST("/quotes-server/api/rank")
        Observable<QuoteHttpResponse<RankResponse>> queryRank(@Body Map<String, Object> body);

        @POST("/quotes-server/api/realtime")
        Observable<QuoteHttpResponse<RealtimeResponse>> queryRealtime(@Body Map<String, Object> body);

        @POST("/quotes-server/api/timesharing")
        Observable<QuoteHttpResponse<Map<String, List<TimeSharingData>>>> queryTimeSharing(@Body Map<String, Object> body);

        @POST("/quotes-server/api/kline")
        Observable<QuoteHttpResponse<KLineResponse>> queryKLine(@Body Map<String, Object> body);

        @POST("/quotes-server/api/search")
        Observable<QuoteHttpResponse<StockListResponse>> searchStocks(@Body Map<String, Object> body);

        @POST("/quotes-server/api/option/chain")
        Observable<QuoteHttpResponse<OptionChainResponse>> queryOptionChain(@Body Map<String, Object> body);

        @POST("/quotes-server/api/auth/reset")
        Observable<QuoteHttpResponse<Void>> resetQuoteAuth();

        @POST("/quotes-server/api/grey/list")
        Observable<QuoteHttpResponse<GreyStockListResponse>> queryGreyStockList(@Body Map<String, Object> body);
    }
}
