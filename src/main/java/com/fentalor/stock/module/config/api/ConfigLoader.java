/*
 * Wraps the config and marketing server endpoints as RxJava Observables of BaseResponse. Each
 * public method builds a Retrofit service through api() and returns its call unchanged, so callers
 * subscribe, choose schedulers and unwrap the response themselves. Nothing is sent until an
 * Observable is subscribed, and each subscription issues its own request.
 */
package com.fentalor.stock.module.config.api;

import com.fentalor.stock.module.trade.api.response.SystemConfigOtherResponse;
import com.fentalor.stock.module.config.bean.OrganizationInfoResponseV2;
import com.fentalor.stock.module.trade.api.response.DefaultWatchListResponse;
import com.fentalor.stock.module.trade.api.response.GTDExpireDayResponse;
import com.fentalor.stock.module.trade.api.response.SystemConfigResponse;
import com.fentalor.stock.module.trade.api.response.VADerivativeResponse;
import com.google.gson.JsonObject;
import com.yx.basic.model.http.api.user.response.AdvertisementData;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.model.http.engine.HttpManager;
import com.yx.basic.model.http.engine.base.BaseResponse;

import java.util.List;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The config server: the navigation config (feature map), the broker's info and the system
 * settings the app reads at start.
 */
public class ConfigLoader {

    /**
     * HttpDomainPath.getJyDomainUrl is called on every request rather than stored, so whatever it
     * returns at that moment becomes the base URL.
     */
    private static Api api() {
        return HttpManager.create(Api.class, HttpDomainPath.getJyDomainUrl());
    }

    /**
     * {version, function: {featureCode: on}}, as raw JSON.
     */
    public Observable<BaseResponse<JsonObject>> navigationConfig() {
        // The body stays a raw JsonObject, and callers read version and the function map from it
        // themselves.
        return api().navigationConfig();
    }

    public Observable<BaseResponse<OrganizationInfoResponseV2>> requestOrganizationInfoV2() {
        return api().organizationInfo();
    }

    public Observable<BaseResponse<SystemConfigResponse>> requestSystemConfig(String key) {
        // Retrofit leaves out a Query parameter whose value is null, so a null key sends the
        // request with no key at all.
        return api().systemConfig(key);
    }

    public Observable<BaseResponse<DefaultWatchListResponse>> requestDefaultWatchList() {
        return api().defaultWatchList();
    }

    /**
     * {serverDate: "yyyy-MM-dd"}.
     */
    public Observable<BaseResponse<JsonObject>> queryServerTime() {
        // The date comes back as a string inside raw JSON and is not parsed here.
        return api().serverTime();
    }

    /**
     * {value}: the order query ranges on offer.
     */
    public Observable<BaseResponse<JsonObject>> requestOrderQueryRangeOption() {
        return api().orderQueryRange();
    }

    /**
     * {content}: a middle-platform config text, empty when the key is not configured.
     */
    public Observable<BaseResponse<JsonObject>> requestSystemConfigMiddlePlatform(String key) {
        return api().middlePlatformConfig(key);
    }

    public Observable<BaseResponse<GTDExpireDayResponse>> queryGTDExpireDay() {
        return api().gtdExpireDay();
    }

    public Observable<BaseResponse<List<VADerivativeResponse>>> queryVADerivative() {
        return api().vaDerivative();
    }

    /**
     * The configs of the key (GNPZ: the function grid's server functions).
     */
    public Observable<BaseResponse<List<SystemConfigOtherResponse>>> requestSystemConfigOther(String key) {
        // The key is handled as in requestSystemConfig: it is sent as the key parameter and
        // omitted when null.
        return api().systemConfigOther(key);
    }

    /**
     * The launch screen's splash ads; the first one is shown.
     */
    public Observable<BaseResponse<AdvertisementData>> querySplashImg() {
        // This call uses a marketing-server path, yet it goes through the same api() base URL as
        // the config calls.
        return api().splashAds();
    }

    public Observable<BaseResponse<AdvertisementData>> queryBanner(int id) {
        // The id goes out as the id query parameter, and since it is an int it is always sent.
        return api().ads(id);
    }

    /**
     * Every path begins with a slash, so Retrofit resolves it against the host of the base URL and
     * drops any path the base URL carries.
     */
    interface Api {
        @GET("/config-server/api/system-config-other")
        Observable<BaseResponse<List<SystemConfigOtherResponse>>> systemConfigOther(@Query("key") String key);

        @GET("/config-server/api/navigation-config")
        Observable<BaseResponse<JsonObject>> navigationConfig();

        @GET("/config-server/api/organization-info/v2")
        Observable<BaseResponse<OrganizationInfoResponseV2>> organizationInfo();

        @GET("/config-server/api/system-config")
        Observable<BaseResponse<SystemConfigResponse>> systemConfig(@Query("key") String key);

        @GET("/config-server/api/default-watch-list")
        Observable<BaseResponse<DefaultWatchListResponse>> defaultWatchList();

        @GET("/config-server/api/server-time")
        Observable<BaseResponse<JsonObject>> serverTime();

        @GET("/config-server/api/order-query-range")
        Observable<BaseResponse<JsonObject>> orderQueryRange();

        @GET("/config-server/api/middle-platform-config")
        Observable<BaseResponse<JsonObject>> middlePlatformConfig(@Query("key") String key);

        @GET("/config-server/api/gtd-expire-day")
        Observable<BaseResponse<GTDExpireDayResponse>> gtdExpireDay();

        @GET("/config-server/api/va-derivative")
        Observable<BaseResponse<List<VADerivativeResponse>>> vaDerivative();

        @GET("/marketing-server/api/splash-ads")
        Observable<BaseResponse<AdvertisementData>> splashAds();

        @GET("/marketing-server/api/ads")
        Observable<BaseResponse<AdvertisementData>> ads(@Query("id") int id);
    }
}
