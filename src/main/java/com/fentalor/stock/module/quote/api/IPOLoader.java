/*
 * Wraps a Retrofit interface for the IPO endpoints. Each public method returns the Observable of
 * one call, so callers choose threads and when to subscribe, and nothing is sent before
 * subscription. Some methods pass a caller's map through unchanged as the body. Others assemble
 * the body from typed arguments, which fixes the field names the server receives.
 */
package com.fentalor.stock.module.quote.api;

import com.fentalor.stock.bean.market.IpoMarketCount;
import com.fentalor.stock.module.quote.api.bean.ApplyIpoResult;
import com.fentalor.stock.module.quote.api.bean.CaptitalAccountInfo;
import com.fentalor.stock.module.quote.api.bean.ECMRecordInfo;
import com.fentalor.stock.module.quote.api.bean.EcmInfo;
import com.fentalor.stock.module.quote.api.bean.EcmRewardBean;
import com.fentalor.stock.module.quote.api.bean.IpoInfo;
import com.fentalor.stock.module.quote.api.bean.IpoRecordInfo;
import com.fentalor.stock.module.quote.api.bean.ModifyIpoResult;
import com.fentalor.stock.module.quote.api.response.BannerResponse;
import com.fentalor.stock.module.trade.api.response.ConfigListResponse;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.model.http.engine.HttpManager;
import com.yx.basic.model.http.engine.base.BaseResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The broker's IPO server: offers, the user's IPO balance, public-offer applications (apply,
 * modify, withdraw) and international placements (ECM), their records, banners and configs.
 */
public class IPOLoader {

    /**
     * Called on every request rather than stored, so each call reads the domain URL afresh.
     */
    private static Api api() {
        return HttpManager.create(Api.class, HttpDomainPath.getJyDomainUrl());
    }

    /**
     * A GET with no parameters.
     */
    public Observable<BaseResponse<IpoMarketCount>> queryIpoTodayCount() {
        return api().todayCount();
    }

    /**
     * The offers open for subscription now.
     */
    public Observable<BaseResponse<List<IpoInfo>>> queryIpoList() {
        return api().ipoList();
    }

    /**
     * The user's public-offer applications.
     */
    public Observable<BaseResponse<List<IpoRecordInfo>>> queryIpoRecordList() {
        return api().ipoRecords();
    }

    /**
     * The user's international placements.
     */
    public Observable<BaseResponse<List<ECMRecordInfo>>> queryEcmRecordList() {
        return api().ecmRecords();
    }

    public Observable<BaseResponse<BannerResponse>> getBanner(int showPage) {
        // Comes back as BannerResponse, unlike MarketLoader.getBanners, which returns a BannerBean
        // list.
        return api().banner(showPage);
    }

    public Observable<BaseResponse<IpoInfo>> getIPOInfo(Map<String, String> params) {
        // The caller's map is posted unchanged as the body, so its keys must match what the server
        // reads.
        return api().ipoInfo(params);
    }

    public Observable<BaseResponse<ConfigListResponse>> getSystemConfigList(List<String> codes) {
        // The body map holds the list under the single key codes.
        Map<String, Object> body = new HashMap<>();
        body.put("codes", codes);
        return api().systemConfig(body);
    }

    public Observable<BaseResponse<EcmInfo>> getEcmOrderInfo(String ipoId) {
        // ipoId is sent as a query parameter of a GET.
        return api().ecmInfo(ipoId);
    }

    public Observable<BaseResponse<CaptitalAccountInfo>> fetchCapitalAccountInfo(Map<String, String> params) {
        // The same pass-through as getIPOInfo, posted to capital.
        return api().capital(params);
    }

    public Observable<BaseResponse<ApplyIpoResult>> applyIpo(Map<String, String> params) {
        // Every field of the application comes from the caller's map, and none is added here.
        return api().apply(params);
    }

    /**
     * action 0 changes the application to the quantity (and cash, for financing), 1 withdraws it.
     */
    public Observable<BaseResponse<ModifyIpoResult>> modifyIpo(int action, String applyId, int quantity, String cash) {
        // Every key is always put, so a withdrawal still sends the quantity and cash passed in.
        // action and quantity go into the map boxed as Integers.
        Map<String, Object> body = new HashMap<>();
        body.put("actionType", action);
        body.put("applyId", applyId);
        body.put("applyQuantity", quantity);
        body.put("cash", cash);
        return api().modify(body);
    }

    public Observable<BaseResponse<IpoRecordInfo>> getIPORecordInfo(Map<String, String> params) {
        // The caller's map is posted as the body, like getIPOInfo.
        return api().record(params);
    }

    public Observable<BaseResponse<ECMRecordInfo>> getEcmRecordInfo(String applyId) {
        // Unlike getIPORecordInfo, this takes only applyId, sent as a query parameter of a GET.
        return api().ecmRecord(applyId);
    }

    public Observable<BaseResponse<EcmRewardBean>> getEcmReward(double applyAmount, int moneyType, String stockCode) {
        // All three arguments are sent as query parameters of a GET.
        return api().ecmReward(applyAmount, moneyType, stockCode);
    }

    public Observable<BaseResponse<Object>> postCancelEcm(String applyId) {
        // Only applyId is sent, and the response body is untyped.
        Map<String, Object> body = new HashMap<>();
        body.put("applyId", applyId);
        return api().ecmCancel(body);
    }

    public Observable<BaseResponse<Object>> postEcmApply(String subMoney, String quantity, String ecmId, String signature,
                                                         String applyType, boolean isDelay, int channel) {
        // quantity is sent as applyQuantity, the same key modifyIpo uses. isDelay and channel go
        // in boxed.
        Map<String, Object> body = new HashMap<>();
        body.put("subMoney", subMoney);
        body.put("applyQuantity", quantity);
        body.put("ecmId", ecmId);
        body.put("signature", signature);
        body.put("applyType", applyType);
        body.put("isDelay", isDelay);
        body.put("channel", channel);
        return api().ecmApply(body);
    }

    public Observable<BaseResponse<Object>> postEcmModify(String applyId, String subMoney, String quantity, String signature,
                                                          boolean isDelay, int channel) {
        // Like postEcmApply, but keyed by applyId instead of ecmId and without applyType.
        Map<String, Object> body = new HashMap<>();
        body.put("applyId", applyId);
        body.put("subMoney", subMoney);
        body.put("applyQuantity", quantity);
        body.put("signature", signature);
        body.put("isDelay", isDelay);
        body.put("channel", channel);
        return api().ecmModify(body);
    }

    /**
     * Package-private, so only api() builds it. The paths start with a slash, so Retrofit resolves
     * them against the base URL's host and drops any path the base URL carries.
     */
    interface Api {
        @GET("/ipo-server/api/today-count")
        Observable<BaseResponse<IpoMarketCount>> todayCount();

        @GET("/ipo-server/api/ipo-list")
        Observable<BaseResponse<List<IpoInfo>>> ipoList();

        @GET("/ipo-server/api/ipo-records")
        Observable<BaseResponse<List<IpoRecordInfo>>> ipoRecords();

        @GET("/ipo-server/api/ecm-records")
        Observable<BaseResponse<List<ECMRecordInfo>>> ecmRecords();

        @GET("/ipo-server/api/banner")
        Observable<BaseResponse<BannerResponse>> banner(@Query("showPage") int showPage);

        /**
         * A POST, so the caller's parameters travel in the body rather than the query.
         */
        @POST("/ipo-server/api/ipo-info")
        Observable<BaseResponse<IpoInfo>> ipoInfo(@Body Map<String, String> body);

        @POST("/ipo-server/api/system-config")
        Observable<BaseResponse<ConfigListResponse>> systemConfig(@Body Map<String, Object> body);

        @GET("/ipo-server/api/ecm-info")
        Observable<BaseResponse<EcmInfo>> ecmInfo(@Query("ipoId") String ipoId);

        @POST("/ipo-server/api/capital")
        Observable<BaseResponse<CaptitalAccountInfo>> capital(@Body Map<String, String> body);

        @POST("/ipo-server/api/apply")
        Observable<BaseResponse<ApplyIpoResult>> apply(@Body Map<String, String> body);

        /**
         * The body is built by modifyIpo, so its keys are fixed there.
         */
        @POST("/ipo-server/api/modify")
        Observable<BaseResponse<ModifyIpoResult>> modify(@Body Map<String, Object> body);

        @POST("/ipo-server/api/record")
        Observable<BaseResponse<IpoRecordInfo>> record(@Body Map<String, String> body);

        @GET("/ipo-server/api/ecm-record")
        Observable<BaseResponse<ECMRecordInfo>> ecmRecord(@Query("applyId") String applyId);

        /**
         * The double is formatted by Retrofit's query conversion, not by the caller.
         */
        @GET("/ipo-server/api/ecm-reward")
        Observable<BaseResponse<EcmRewardBean>> ecmReward(@Query("applyAmount") double applyAmount,
                                                          @Query("moneyType") int moneyType, @Query("stockCode") String stockCode);

        @POST("/ipo-server/api/ecm-cancel")
        Observable<BaseResponse<Object>> ecmCancel(@Body Map<String, Object> body);

        @POST("/ipo-server/api/ecm-apply")
        Observable<BaseResponse<Object>> ecmApply(@Body Map<String, Object> body);

        @POST("/ipo-server/api/ecm-modify")
        Observable<BaseResponse<Object>> ecmModify(@Body Map<String, Object> body);
    }
}
