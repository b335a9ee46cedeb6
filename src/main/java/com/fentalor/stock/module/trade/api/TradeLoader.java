package com.fentalor.stock.module.trade.api;

import com.fentalor.stock.module.trade.api.response.DailyMarginStockResp;
import com.google.gson.JsonElement;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.model.http.engine.HttpManager;
import com.yx.basic.model.http.engine.base.BaseResponse;

import java.util.List;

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

    /**
     * The stocks that can be traded on intraday (daily) margin, with their lowest balance.
     */
    public Observable<BaseResponse<List<DailyMarginStockResp>>> queryDailyMarginStockList() {
        return api().dailyMarginStockList();
    }

    interface Api {
        @GET("/trade-server/api/currency-enum")
        Observable<BaseResponse<JsonElement>> currencyEnum();

        @GET("/trade-server/api/daily-margin/stock-list")
        Observable<BaseResponse<List<DailyMarginStockResp>>> dailyMarginStockList();
    }
}
