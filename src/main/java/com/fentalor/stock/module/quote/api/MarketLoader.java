package com.fentalor.stock.module.quote.api;

import com.fentalor.stock.banner.BannerBean;
import com.fentalor.stock.module.quote.api.response.AssetListResponse;
import com.fentalor.stock.module.quote.api.response.FundHomePageResponse;
import com.fentalor.stock.module.quote.api.response.MultiFinanceResponse;
import com.fentalor.stock.module.quote.api.response.SearchRecommendResponse;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.model.http.engine.HttpManager;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.quote.domainmodel.model.Stock;

import java.util.List;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The broker's market content: banners, and the sections of the search screen (fund picks,
 * recommendations, multi-asset columns, popular searches).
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

    interface Api {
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
