/*
 * Client for the news server's endpoints under /news-server/api: the broker list, stock alerts,
 * finance data and broker holding history. Each public method gets the Retrofit interface Api
 * through api() and returns its Observable as is. The request therefore runs when the caller
 * subscribes, and the caller chooses the threads and handles errors. The loader holds no state, so
 * any instance serves as well as another.
 */
package com.fentalor.stock.module.quote.stockquote.api;

import com.fentalor.stock.module.quote.stockquote.api.response.BrokerReleaseListResponse;
import com.fentalor.stock.module.quote.stockquote.api.response.EconomicHistoryResponse;
import com.fentalor.stock.module.quote.stockquote.api.response.FinanceIndicatorChartResponse;
import com.fentalor.stock.module.quote.stockquote.api.response.FinanceLatestQuarterResponse;
import com.fentalor.stock.module.quote.stockquote.api.response.FinanceStatementResponse;
import com.fentalor.stock.module.quote.stockquote.api.response.MainbusinessResponse;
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

    /**
     * Asks HttpManager on every call for an Api bound to the base URL from
     * HttpDomainPath.getHzDomainUrl; every path below is resolved against that base.
     */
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

    /**
     * Sends the request as the body of a POST; the result carries only the status, with no typed
     * data.
     */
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

    /**
     * The stock's yearly indicators for the report quarter ("1" to "4").
     */
    public Observable<BaseResponse<FinanceIndicatorChartResponse>> getFinanceIndicator(String stockId, String quarter) {
        return api().getFinanceIndicator(stockId, quarter);
    }

    /**
     * The fiscal year and quarter of the stock's latest report; the quarter comes in the same "1"
     * to "4" form that getFinanceIndicator takes.
     */
    public Observable<BaseResponse<FinanceLatestQuarterResponse>> getLatestQuarter(String stockId) {
        return api().getLatestQuarter(stockId);
    }

    /**
     * The stock's statement: type "income", "balance" or "cashflow".
     */
    public Observable<BaseResponse<FinanceStatementResponse>> getFinanceStatement(String stockId, String type) {
        return api().getFinanceStatement(stockId, type);
    }

    /**
     * The stock's main business breakdown by classification, with the report periods of each.
     */
    public Observable<BaseResponse<MainbusinessResponse>> queryMainBusiness(String stockId) {
        return api().queryMainBusiness(stockId);
    }

    /**
     * count days of the broker's holdings of the stock before pageTime (yyyyMMdd; 0 for the latest).
     */
    public Observable<BaseResponse<EconomicHistoryResponse>> getEconomicHistory(String stockId, String brokerCode, long pageTime, int count) {
        return api().getEconomicHistory(stockId, brokerCode, pageTime, count);
    }

    interface Api {
        @GET("/news-server/api/broker-hold/history")
        Observable<BaseResponse<EconomicHistoryResponse>> getEconomicHistory(@Query("stockId") String stockId, @Query("brokerCode") String brokerCode,
                                                                             @Query("pageTime") long pageTime, @Query("count") int count);

        @GET("/news-server/api/finance/indicator")
        Observable<BaseResponse<FinanceIndicatorChartResponse>> getFinanceIndicator(@Query("stockId") String stockId, @Query("quarter") String quarter);

        @GET("/news-server/api/finance/latest-quarter")
        Observable<BaseResponse<FinanceLatestQuarterResponse>> getLatestQuarter(@Query("stockId") String stockId);

        /**
         * type selects the statement; StockFinanceViewModel sends "income", "balance" and
         * "cashflow".
         */
        @GET("/news-server/api/finance/statement")
        Observable<BaseResponse<FinanceStatementResponse>> getFinanceStatement(@Query("stockId") String stockId, @Query("type") String type);

        @GET("/news-server/api/finance/main-business")
        Observable<BaseResponse<MainbusinessResponse>> queryMainBusiness(@Query("stockId") String stockId);

        @GET("/news-server/api/broker-list")
        Observable<BaseResponse<BrokerReleaseListResponse>> brokerList(@Query("version") int version);

        /**
         * A null code or market leaves its parameter out of the URL, while an empty string sends
         * the parameter with no value.
         */
        @GET("/news-server/api/stock-notify/list")
        Observable<BaseResponse<StockWarningResponse>> getWarning(@Query("stockCode") String code, @Query("stockMarket") String market);

        @POST("/news-server/api/stock-notify/delete")
        Observable<BaseResponse> deleteWarning(@Body DeleteNotifyRequest request);

        /**
         * The form and price endpoints take the same body type; the path alone decides whether the
         * server treats it as a form alert or a condition alert.
         */
        @POST("/news-server/api/stock-notify/form")
        Observable<BaseResponse> stockFormWarning(@Body ModifyStockRemindRequestBody request);

        @POST("/news-server/api/stock-notify/price")
        Observable<BaseResponse> stockPriceWarning(@Body ModifyStockRemindRequestBody request);
    }
}
