package com.fentalor.stock.module.quote.api;

import com.fentalor.stock.banner.BannerBean;
import com.fentalor.stock.module.quote.api.response.AssetListResponse;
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

    private static Api api() {
        return HttpManager.create(Api.class, HttpDomainPath.getJyDomainUrl());
    }

    /**
     * The banners of a page (1: the watchlist).
     */
    public Observable<BaseResponse<List<BannerBean>>> getBanners(int pageType) {
        return api().banners(pageType);
    }

    public Observable<BaseResponse<FundHomePageResponse.NormalFundBean>> getFundHomePage() {
        return api().fundHomePage();
    }

    public Observable<BaseResponse<SearchRecommendResponse>> getSearchRecommend() {
        return api().searchRecommend();
    }

    public Observable<BaseResponse<MultiFinanceResponse>> getMultiFinance() {
        return api().multiFinance();
    }

    public Observable<BaseResponse<List<Stock>>> getPopularSearches() {
        return api().popularSearches();
    }

    /**
     * The underlyings that have derivatives of the type ("warrant", "cbbc"), with their quotes,
     * sorted by the field (sort) in the direction (0 ascending).
     */
    public Observable<BaseResponse<AssetListResponse>> queryAssetList(String type, int sort, int direction) {
        return api().assetList(type, sort, direction);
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
        return api().scmInfo(type);
    }

    public Observable<BaseResponse<TradeDayResponse>> queryTradeDay(TradeDayRequest request) {
        return api().tradeDays(request);
    }

    public Observable<BaseResponse<RankByCapitolFlowsResponse>> queryRankByFlows(RankByCapitolFlowsRequest request) {
        return api().rankByFlows(request);
    }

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

        @GET("/marketing-server/api/popular-searches")
        Observable<BaseResponse<List<Stock>>> popularSearches();
    }
}
