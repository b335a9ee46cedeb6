/*
 * Reaches the quote host's warrant endpoints through Retrofit. A POST of a WarrantRequest returns
 * one page and the total, a GET returns the issuers, and a GET with market, code and type returns
 * an underlying's warrant counts by kind. Each method asks HttpManager for the Api bound to the
 * host that HttpDomainPath gives. It returns the Observable without subscribing, so no request
 * goes out until the caller subscribes.
 */
package com.fentalor.stock.module.quote.warrant.api;

import com.fentalor.stock.module.quote.warrant.api.bean.IssuesResponse;
import com.fentalor.stock.module.quote.warrant.api.bean.WarrantRequest;
import com.fentalor.stock.module.quote.warrant.api.bean.WarrantResponse;
import com.fentalor.stock.module.quote.warrant.api.bean.WarrantTopResponse;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.model.http.engine.HttpManager;
import com.yx.basic.model.http.engine.base.BaseResponse;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The quote host's HK warrants and CBBCs: a filtered, sorted page of them, their issuers, and the
 * counts of an underlying's warrants by type.
 */
public class WarrantLoader {

    private static Api api() {
        // Resolved on every call, so each request uses whatever host the domain path returns at
        // that moment.
        return HttpManager.create(Api.class, HttpDomainPath.getHzDomainUrl());
    }

    public Observable<BaseResponse<WarrantResponse>> getWarrant(WarrantRequest request) {
        return api().warrants(request);
    }

    public Observable<BaseResponse<IssuesResponse>> getIssuesList() {
        return api().issuers();
    }

    public Observable<BaseResponse<WarrantTopResponse>> queryWarrantTopInfo(String market, String code, int type) {
        return api().top(market, code, type);
    }

    interface Api {
        @POST("/quotes-server/api/warrant/list")
        Observable<BaseResponse<WarrantResponse>> warrants(@Body WarrantRequest request);

        @GET("/quotes-server/api/warrant/issuers")
        Observable<BaseResponse<IssuesResponse>> issuers();

        @GET("/quotes-server/api/warrant/top")
        Observable<BaseResponse<WarrantTopResponse>> top(@Query("market") String market, @Query("code") String code,
                                                         @Query("type") int type);
    }
}
