package com.fentalor.stock.module.quote.stockquote.api;

import com.fentalor.stock.module.quote.stockquote.api.response.BrokerReleaseListResponse;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.model.http.api.stock.remind.request.DeleteNotifyRequest;
import com.yx.basic.model.http.api.stock.remind.request.ModifyStockRemindRequestBody;
import com.yx.basic.model.http.api.stock.remind.response.StockWarningResponse;
import com.yx.basic.model.http.engine.HttpManager;
import com.yx.basic.model.http.engine.base.BaseResponse;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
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

    /**
     * The user's alerts on the stock; all the user's alerts when code and market are empty.
     */
    public Observable<BaseResponse<StockWarningResponse>> getWarning(String code, String market) {
        return api().getWarning(code, market);
    }

    public Observable<BaseResponse> deleteWarning(DeleteNotifyRequest request) {
        return api().deleteWarning(request);
    }

    /**
     * Adds (no id) or changes a form alert.
     */
    public Observable<BaseResponse> stockFormWarning(ModifyStockRemindRequestBody request) {
        return api().stockFormWarning(request);
    }

    /**
     * Adds (no id) or changes a condition alert.
     */
    public Observable<BaseResponse> stockPriceWarning(ModifyStockRemindRequestBody request) {
        return api().stockPriceWarning(request);
    }

    interface Api {
        @GET("/news-server/api/broker-list")
        Observable<BaseResponse<BrokerReleaseListResponse>> brokerList(@Query("version") int version);

        @GET("/news-server/api/stock-notify/list")
        Observable<BaseResponse<StockWarningResponse>> getWarning(@Query("stockCode") String code, @Query("stockMarket") String market);

        @POST("/news-server/api/stock-notify/delete")
        Observable<BaseResponse> deleteWarning(@Body DeleteNotifyRequest request);

        @POST("/news-server/api/stock-notify/form")
        Observable<BaseResponse> stockFormWarning(@Body ModifyStockRemindRequestBody request);

        @POST("/news-server/api/stock-notify/price")
        Observable<BaseResponse> stockPriceWarning(@Body ModifyStockRemindRequestBody request);
    }
}
