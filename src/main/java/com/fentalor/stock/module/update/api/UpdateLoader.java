/*
 * Builds a client for the update endpoint on the trade domain. It sends the running version name
 * and the app's channel as the versionNo and channel query parameters.
 */
package com.fentalor.stock.module.update.api;

import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.Global;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.model.http.engine.HttpManager;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.AppUtils;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The app update check, on the trade host.
 */
public class UpdateLoader {

    /**
     * Created once per loader, and reused by every checkUpdate call.
     */
    private final UpdateApi api = HttpManager.create(UpdateApi.class, HttpDomainPath.getJyDomainUrl());

    /**
     * The newer version for this app's channel, or data null when the running version is the
     * latest.
     */
    public Observable<BaseResponse<CheckUpdateResponse>> checkUpdate() {
        // The version name is read through the application context, so the check does not need an
        // activity.
        return api.checkUpdate(AppUtils.getVersionName(BaseApplication.get()), Global.getChannel());
    }

    public interface UpdateApi {
        @GET("app-update/api/check/v1")
        Observable<BaseResponse<CheckUpdateResponse>> checkUpdate(@Query("versionNo") String versionNo,
                                                                  @Query("channel") String channel);
    }
}
