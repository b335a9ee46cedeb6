package com.fentalor.stock.module.quote.stockquote.api;

import com.fentalor.stock.module.quote.stockquote.api.response.BrokerReleaseListResponse;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.model.http.engine.HttpManager;
import com.yx.basic.model.http.engine.base.BaseResponse;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The news and information server.
 */
public class NewsHttpLoader {

    private static Api api() {
        return HttpManager.create(Api.class, HttpDomainPath.getHzDomainUrl());
    }

    /**
     * The broker list when the server's is newer than version; no data when the app's is current.
     */
    public Observable<BaseResponse<BrokerReleaseListResponse>> getBrokerList(int version) {
        return api().brokerList(version);
    }

    interface Api {
        @GET("/news-server/api/broker-list")
        Observable<BaseResponse<BrokerReleaseListResponse>> brokerList(@Query("version") int version);
    }
}
