package com.fentalor.stock.module.trade.api;

import com.google.gson.JsonElement;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.model.http.engine.HttpManager;
import com.yx.basic.model.http.engine.base.BaseResponse;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.GET;

/**
 * The trade server.
 */
public class TradeLoader {

    private static final TradeLoader INSTANCE = new TradeLoader();

    public static TradeLoader get() {
        return INSTANCE;
    }

    private static Api api() {
        return HttpManager.create(Api.class, HttpDomainPath.getJyDomainUrl());
    }

    /**
     * The currencies the server trades in ([{code, name}]), kept as JSON by the app.
     */
    public Observable<BaseResponse<JsonElement>> getCurrencyEnum() {
        return api().currencyEnum();
    }

    interface Api {
        @GET("/trade-server/api/currency-enum")
        Observable<BaseResponse<JsonElement>> currencyEnum();
    }
}
