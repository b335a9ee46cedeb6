/*
 * Fetches an A-share's profile and dividend data from the f10 server on the domain from
 * getHzDomainUrl. Each result comes as an Observable of a BaseResponse, with the stock id sent as
 * the stockId query parameter.
 */
package com.yx.basic.model.http.api.ashare;

import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.model.http.api.ashare.response.AshareDividendResponse;
import com.yx.basic.model.http.api.ashare.response.AshareProfileResponse;
import com.yx.basic.model.http.engine.HttpManager;
import com.yx.basic.model.http.engine.base.BaseResponse;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * An A-share's company data: its profile and its dividends.
 */
public class AshareHttpLoader {

    /**
     * A Retrofit client is built on every call, so the domain URL is read again for each request.
     */
    private static Api api() {
        return HttpManager.create(Api.class, HttpDomainPath.getHzDomainUrl());
    }

    public Observable<BaseResponse<AshareProfileResponse>> getStockProfile(String stockId) {
        return api().getStockProfile(stockId);
    }

    public Observable<BaseResponse<AshareDividendResponse>> getStockDividend(String stockId) {
        return api().getStockDividend(stockId);
    }

    interface Api {
        @GET("/f10-server/api/ashare/profile")
        Observable<BaseResponse<AshareProfileResponse>> getStockProfile(@Query("stockId") String stockId);

        @GET("/f10-server/api/ashare/dividend")
        Observable<BaseResponse<AshareDividendResponse>> getStockDividend(@Query("stockId") String stockId);
    }
}
