/*
 * A thin Retrofit client for the monitor service. Each public method gets the Api proxy for the
 * trade domain from HttpDomainPath and returns its Observable without subscribing, so nothing is
 * sent until a caller subscribes. The settings come in pairs: a GET reads the current signal or
 * push settings, and a POST with a request body writes them.
 */
package com.fentalor.stock.module.quote.monitor.api;

import com.fentalor.stock.module.quote.monitor.api.bean.MonitorElfBean;
import com.fentalor.stock.module.quote.monitor.api.request.MonitorPushSettingRequestBody;
import com.fentalor.stock.module.quote.monitor.api.request.MonitorSignalSettingRequestBody;
import com.fentalor.stock.module.quote.monitor.api.response.IndusTryListResponse;
import com.fentalor.stock.module.quote.monitor.api.response.PushSettingListResponse;
import com.fentalor.stock.module.quote.monitor.api.response.PushSignalSettingListResponse;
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
 * The broker's stock monitor ("elf"): the signals it caught in a market, which signals and pushes
 * the user takes, and the industry lists the push settings name.
 */
public class MonitorLoader {

    /**
     * Called for every request, so this class holds no Api instance of its own.
     */
    private static Api api() {
        return HttpManager.create(Api.class, HttpDomainPath.getJyDomainUrl());
    }

    /**
     * One MonitorElfBean.Signal per signal caught in the market passed as the market query
     * parameter.
     */
    public Observable<BaseResponse<List<MonitorElfBean.Signal>>> getMonitorList(String market) {
        return api().monitorList(market);
    }

    public Observable<BaseResponse<PushSignalSettingListResponse>> getSignalSettingList() {
        return api().signalSettings();
    }

    /**
     * The body lists groups with their chosen signal ids; a group it leaves out takes none.
     */
    public Observable<BaseResponse<Object>> postSignalSetting(MonitorSignalSettingRequestBody body) {
        return api().postSignalSettings(body);
    }

    public Observable<BaseResponse<PushSettingListResponse>> getPushSettingList() {
        return api().pushSettings();
    }

    public Observable<BaseResponse<Object>> postPushSetting(MonitorPushSettingRequestBody body) {
        return api().postPushSettings(body);
    }

    /**
     * The industry lists of the markets whose version is newer than the given ones.
     */
    public Observable<BaseResponse<IndusTryListResponse>> getIndusTryList(int hsVersion, int hkVersion, int usVersion) {
        // All three versions are always sent, each as its own query parameter.
        return api().industries(hsVersion, hkVersion, usVersion);
    }

    /**
     * The paths start with a slash, so Retrofit resolves them from the root of the domain and
     * drops any path in the base URL.
     */
    interface Api {
        @GET("/monitor-server/api/signals")
        Observable<BaseResponse<List<MonitorElfBean.Signal>>> monitorList(@Query("market") String market);

        @GET("/monitor-server/api/signal-settings")
        Observable<BaseResponse<PushSignalSettingListResponse>> signalSettings();

        /**
         * Same path as the GET; only the HTTP method tells a write from a read.
         */
        @POST("/monitor-server/api/signal-settings")
        Observable<BaseResponse<Object>> postSignalSettings(@Body MonitorSignalSettingRequestBody body);

        @GET("/monitor-server/api/push-settings")
        Observable<BaseResponse<PushSettingListResponse>> pushSettings();

        @POST("/monitor-server/api/push-settings")
        Observable<BaseResponse<Object>> postPushSettings(@Body MonitorPushSettingRequestBody body);

        @GET("/monitor-server/api/industries")
        Observable<BaseResponse<IndusTryListResponse>> industries(@Query("hsVersion") int hsVersion,
                                                                  @Query("hkVersion") int hkVersion, @Query("usVersion") int usVersion);
    }
}
