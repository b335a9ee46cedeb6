/*
 * Wraps a Retrofit interface for market content spread over three server paths. marketing-server
 * serves banners and search-screen sections. market-server serves trade days, flow rankings, Stock
 * Connect figures and hot ETFs. quotes-server serves derivative lists. Every public method returns
 * one call's Observable and passes its arguments through unchanged as query parameters or a
 * request-object body, so validation, threading and subscription stay with the caller.
 */
package com.fentalor.stock.module.quote.api;

import com.fentalor.stock.banner.BannerBean;
import com.fentalor.stock.module.quote.api.response.AssetListResponse;
import com.fentalor.stock.module.quote.api.response.AssetWarrantResponse;
import com.fentalor.stock.module.quote.api.response.FinancialReportResponse;
import com.fentalor.stock.module.quote.api.response.FundFlowInResponse;
import com.fentalor.stock.module.quote.api.response.FundFlowOutResponse;
import com.fentalor.stock.module.quote.api.response.PbSignalResponse;
import com.fentalor.stock.module.quote.api.response.PearBullOutstandingResponse;
import com.fentalor.stock.module.quote.api.response.FundHomePageResponse;
import com.fentalor.stock.module.quote.api.request.RankByCapitolFlowsRequest;
import com.fentalor.stock.module.quote.api.request.TradeDayRequest;
import com.fentalor.stock.module.quote.api.response.HotETFResponse;
import com.fentalor.stock.module.quote.api.response.RankByCapitolFlowsResponse;
import com.fentalor.stock.module.quote.api.response.TradeDayResponse;
import com.fentalor.stock.module.quote.api.response.ScmResponse;
import com.fentalor.stock.module.quote.api.response.MultiFinanceResponse;
import com.fentalor.stock.module.quote.api.response.SearchRecommendResponse;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.model.http.engine.HttpManager;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.quote.domainmodel.model.Stock;

import java.util.List;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The broker's market content: banners, the sections of the search screen (fund picks,
 * recommendations, multi-asset columns, popular searches) and the market pages' extras.
 */
public class MarketLoader {

    /**
     * Built per call against the same domain URL as IPOLoader's client, so both reach one host.
     */
    private static Api api() {
        return HttpManager.create(Api.class, HttpDomainPath.getJyDomainUrl());
    }

    /**
     * The banners of a page (1: the watchlist).
     */
    public Observable<BaseResponse<List<BannerBean>>> getBanners(int pageType) {
        // Returns a BannerBean list, not the BannerResponse that IPOLoader.getBanner returns.
        return api().banners(pageType);
    }

    public Observable<BaseResponse<FundHomePageResponse.NormalFundBean>> getFundHomePage() {
        // The response holds a single NormalFundBean rather than a list.
        return api().fundHomePage();
    }

    public Observable<BaseResponse<SearchRecommendResponse>> getSearchRecommend() {
        return api().searchRecommend();
    }

    public Observable<BaseResponse<MultiFinanceResponse>> getMultiFinance() {
        return api().multiFinance();
    }

    public Observable<BaseResponse<List<Stock>>> getPopularSearches() {
        // Returns Stock models directly rather than a dedicated response class.
        return api().popularSearches();
    }

    /**
     * The underlyings that have derivatives of the type ("warrant", "cbbc"), with their quotes,
     * sorted by the field (sort) in the direction (0 ascending).
     */
    public Observable<BaseResponse<AssetListResponse>> queryAssetList(String type, int sort, int direction) {
        // type, sort and direction map one to one onto query parameters, and no default is filled
        // in here.
        return api().assetList(type, sort, direction);
    }

    /**
     * The underlying's CBBCs outstanding by call price; count limits the call prices on each side
     * of the price to the nearest ones (0: all).
     */
    public Observable<BaseResponse<PearBullOutstandingResponse>> queryCBBCTop(String market, String symbol, int count) {
        // market and symbol together name the underlying. count is sent as given, 0 included.
        return api().cbbcOutstanding(market, symbol, count);
    }

    /**
     * The derivatives of the type with the largest turnover, paged by from and count.
     */
    public Observable<BaseResponse<FinancialReportResponse>> queryFinanceTop(String type, int from, int count) {
        // The paging values are sent unchanged, with no bounds checked here.
        return api().financeTop(type, from, count);
    }

    public Observable<BaseResponse<FundFlowInResponse>> queryCapFlowInTop(String type) {
        // Inflows and outflows are separate endpoints with separate response types, so a screen
        // showing both subscribes twice.
        return api().capFlowIn(type);
    }

    public Observable<BaseResponse<FundFlowOutResponse>> queryCapFlowOutTop(String type) {
        return api().capFlowOut(type);
    }

    /**
     * The bull/bear signals of the type between start and end (ms; 0: unbounded), at most count,
     * of the underlying symbol (null: all).
     */
    public Observable<BaseResponse<PbSignalResponse>> queryPbSignalList(String type, long start, long end, int count, String symbol) {
        // Retrofit omits a @Query whose value is null, so a null symbol sends no symbol parameter
        // at all. start and end are always sent, 0 included.
        return api().pbSignals(type, start, end, count, symbol);
    }

    /**
     * The underlying's quote and its number of derivatives of the type.
     */
    public Observable<BaseResponse<AssetWarrantResponse>> queryAssetTop(String type, String market, String symbol) {
        // The same type, market and symbol triple as queryCBBCTop's market and symbol, plus the
        // derivative type.
        return api().assetTop(type, market, symbol);
    }

    /**
     * The hot ETF categories of the US market page.
     */
    public Observable<BaseResponse<HotETFResponse>> getHotETF() {
        return api().hotEtf();
    }

    /**
     * The Stock Connect money-flow figures (type 2: the A-share page's).
     */
    public Observable<BaseResponse<ScmResponse>> queryScmFinanceInfo(String type) {
        // type is sent as a string query parameter, not an int.
        return api().scmInfo(type);
    }

    public Observable<BaseResponse<TradeDayResponse>> queryTradeDay(TradeDayRequest request) {
        // The request object is serialized whole as the POST body.
        return api().tradeDays(request);
    }

    public Observable<BaseResponse<RankByCapitolFlowsResponse>> queryRankByFlows(RankByCapitolFlowsRequest request) {
        // Like queryTradeDay, the request object is posted whole as the body.
        return api().rankByFlows(request);
    }

    /**
     * Paths start with a slash, so Retrofit resolves each against the base URL's host, dropping
     * any base path. The three server prefixes therefore share one host.
     */
    interface Api {
        @POST("/market-server/api/trade-days")
        Observable<BaseResponse<TradeDayResponse>> tradeDays(@Body TradeDayRequest request);

        @POST("/market-server/api/rank-by-flows")
        Observable<BaseResponse<RankByCapitolFlowsResponse>> rankByFlows(@Body RankByCapitolFlowsRequest request);

        @GET("/market-server/api/scm-info")
        Observable<BaseResponse<ScmResponse>> scmInfo(@Query("type") String type);

        @GET("/market-server/api/hot-etf")
        Observable<BaseResponse<HotETFResponse>> hotEtf();

        @GET("/marketing-server/api/banners")
        Observable<BaseResponse<List<BannerBean>>> banners(@Query("pageType") int pageType);

        @GET("/marketing-server/api/fund-home")
        Observable<BaseResponse<FundHomePageResponse.NormalFundBean>> fundHomePage();

        @GET("/marketing-server/api/search-recommend")
        Observable<BaseResponse<SearchRecommendResponse>> searchRecommend();

        @GET("/marketing-server/api/multi-finance")
        Observable<BaseResponse<MultiFinanceResponse>> multiFinance();

        @GET("/quotes-server/api/derivative/asset-list")
        Observable<BaseResponse<AssetListResponse>> assetList(@Query("type") String type, @Query("sort") int sort,
                                                              @Query("direction") int direction);

        /**
         * The market and symbol query parameters identify the underlying whose CBBCs are counted.
         */
        @GET("/quotes-server/api/derivative/cbbc-outstanding")
        Observable<BaseResponse<PearBullOutstandingResponse>> cbbcOutstanding(@Query("market") String market, @Query("symbol") String symbol,
                                                                              @Query("count") int count);

        @GET("/quotes-server/api/derivative/finance-top")
        Observable<BaseResponse<FinancialReportResponse>> financeTop(@Query("type") String type, @Query("from") int from,
                                                                     @Query("count") int count);

        @GET("/quotes-server/api/derivative/capflow-in")
        Observable<BaseResponse<FundFlowInResponse>> capFlowIn(@Query("type") String type);

        @GET("/quotes-server/api/derivative/capflow-out")
        Observable<BaseResponse<FundFlowOutResponse>> capFlowOut(@Query("type") String type);

        /**
         * The five parameters follow queryPbSignalList's argument order one to one.
         */
        @GET("/quotes-server/api/derivative/pb-signals")
        Observable<BaseResponse<PbSignalResponse>> pbSignals(@Query("type") String type, @Query("start") long start, @Query("end") long end,
                                                             @Query("count") int count, @Query("symbol") String symbol);

        @GET("/quotes-server/api/derivative/asset-top")
        Observable<BaseResponse<AssetWarrantResponse>> assetTop(@Query("type") String type, @Query("market") String market,
                                                                @Query("symbol") String symbol);

        /**
         * A GET with no parameters, answered with plain Stock models.
         */
        @GET("/marketing-server/api/popular-searches")
        Observable<BaseResponse<List<Stock>>> popularSearches();
    }
}
