/*
 * Gives one shared entry point to the trade server's HTTP endpoints. Each public method either
 * passes its arguments straight to the Retrofit interface Api or first packs them into a Gson
 * JsonObject body. It returns the call as an RxJava Observable of BaseResponse, and the request is
 * made only when a caller subscribes. The methods keep no state, so they can be called in any
 * order. Answers with free-form shapes are left as JsonElement for the caller to read.
 */
package com.fentalor.stock.module.trade.api;

import com.fentalor.stock.module.trade.api.request.EntrustOrderRequest;
import com.fentalor.stock.module.trade.api.request.ModifyOrderRequest;
import com.fentalor.stock.module.trade.api.request.TradeOrderRequest;
import com.fentalor.stock.module.trade.api.response.AssetsResponse;
import com.fentalor.stock.module.trade.api.response.DailyMarginStockResp;
import com.fentalor.stock.module.trade.api.response.TodayOrderListBean;
import com.fentalor.stock.module.trade.api.response.TradeOrderResponse;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.model.http.engine.HttpManager;
import com.yx.basic.model.http.engine.base.BaseResponse;

import java.util.List;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The trade server.
 */
public class TradeLoader {

    /**
     * The only instance; get always returns it.
     */
    private static final TradeLoader INSTANCE = new TradeLoader();

    public static TradeLoader get() {
        return INSTANCE;
    }

    /**
     * Builds an Api bound to the trade domain on every call instead of keeping one.
     */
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

    /**
     * The user's asset cards with their holdings and today's orders.
     */
    public Observable<BaseResponse<AssetsResponse>> queryAssets() {
        return api().assets();
    }

    /**
     * Today's orders of a market ("HK", "US", "HS"); code 107005 when the account may not query.
     */
    public Observable<BaseResponse<List<TodayOrderListBean>>> queryTodayOrderRecord(String market) {
        // The market becomes the query parameter, so queryTodayOrderRecord("HK") requests the
        // today-order path with market=HK.
        return api().todayOrders(market);
    }

    /**
     * Posts the whole TradeOrderRequest as the JSON body: dates, dateFlag, market, status, paging
     * and stockCode.
     */
    public Observable<BaseResponse<TradeOrderResponse>> queryAllOrderRecord(TradeOrderRequest request) {
        return api().orderRecord(request);
    }

    /**
     * Sends orderId as a query parameter on a GET, unlike cancelOrder, which puts it in a POST
     * body.
     */
    public Observable<BaseResponse<TradeOrderResponse.ListBean>> queryOrderDetail(long orderId) {
        return api().orderDetail(orderId);
    }

    /**
     * The body is {"orderId": n}; the answer's data stays raw JSON.
     */
    public Observable<BaseResponse<JsonElement>> cancelOrder(long orderId) {
        JsonObject body = new JsonObject();
        body.addProperty("orderId", orderId);
        return api().cancelOrder(body);
    }

    /**
     * Posts orderId, entrustPrice and entrustQty. ModifyConditionOrderRequest, being a subclass,
     * also goes through here.
     */
    public Observable<BaseResponse<JsonElement>> modifyOrder(ModifyOrderRequest request) {
        return api().modifyOrder(request);
    }

    /**
     * Places an order; its data is the new order's id.
     */
    public Observable<BaseResponse<JsonElement>> entrustOrder(EntrustOrderRequest request) {
        return api().entrustOrder(request);
    }

    /**
     * [{fundAccount, cash}]: the cash (HKD) of each of the user's fund accounts.
     */
    public Observable<BaseResponse<JsonElement>> queryFundBalances() {
        return api().fundBalances();
    }

    /**
     * Moves cash between two of the user's fund accounts; answers the balances after it.
     */
    public Observable<BaseResponse<JsonElement>> transferFund(String fromAccount, String toAccount, double amount) {
        // The amount goes as a JSON number: transferFund("A", "B", 500.0) posts
        // {"fromAccount":"A","toAccount":"B","amount":500.0}.
        JsonObject body = new JsonObject();
        body.addProperty("fromAccount", fromAccount);
        body.addProperty("toAccount", toAccount);
        body.addProperty("amount", amount);
        return api().transferFund(body);
    }

    /**
     * {currency: cash}: the user's cash by currency.
     */
    public Observable<BaseResponse<JsonElement>> queryCurrencyBalances() {
        return api().currencyBalances();
    }

    /**
     * Uses the same body shape as transferFund with the keys from, to and amount;
     * CurrencyExchangeActivity reads the answer as a {currency: cash} object.
     */
    public Observable<BaseResponse<JsonElement>> exchangeCurrency(String from, String to, double amount) {
        JsonObject body = new JsonObject();
        body.addProperty("from", from);
        body.addProperty("to", to);
        body.addProperty("amount", amount);
        return api().exchangeCurrency(body);
    }

    interface Api {
        @GET("/trade-server/api/fund-balance")
        Observable<BaseResponse<JsonElement>> fundBalances();

        @POST("/trade-server/api/fund-transfer")
        Observable<BaseResponse<JsonElement>> transferFund(@Body JsonObject body);

        @GET("/trade-server/api/currency-balance")
        Observable<BaseResponse<JsonElement>> currencyBalances();

        @POST("/trade-server/api/currency-exchange")
        Observable<BaseResponse<JsonElement>> exchangeCurrency(@Body JsonObject body);

        @GET("/trade-server/api/assets")
        Observable<BaseResponse<AssetsResponse>> assets();

        @GET("/trade-server/api/today-order")
        Observable<BaseResponse<List<TodayOrderListBean>>> todayOrders(@Query("market") String market);

        @POST("/trade-server/api/order-record")
        Observable<BaseResponse<TradeOrderResponse>> orderRecord(@Body TradeOrderRequest request);

        @GET("/trade-server/api/order-detail")
        Observable<BaseResponse<TradeOrderResponse.ListBean>> orderDetail(@Query("orderId") long orderId);

        @POST("/trade-server/api/order/cancel")
        Observable<BaseResponse<JsonElement>> cancelOrder(@Body JsonObject body);

        @POST("/trade-server/api/order/modify")
        Observable<BaseResponse<JsonElement>> modifyOrder(@Body ModifyOrderRequest request);

        @POST("/trade-server/api/order/entrust")
        Observable<BaseResponse<JsonElement>> entrustOrder(@Body EntrustOrderRequest request);

        @GET("/trade-server/api/currency-enum")
        Observable<BaseResponse<JsonElement>> currencyEnum();

        @GET("/trade-server/api/daily-margin/stock-list")
        Observable<BaseResponse<List<DailyMarginStockResp>>> dailyMarginStockList();
    }
}
