/*
 * Requests the version list of every offline web package from the config server. checkUpdate
 * builds a Retrofit client on the domain from getJyDomainUrl and returns the call as an
 * Observable, which sends the request only when it is subscribed.
 */
package com.yx.basic.common.ratels.api;

import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.ratels.api.response.WebVersionResp;
import com.yx.basic.model.http.engine.HttpManager;
import com.yx.basic.model.http.engine.base.BaseResponse;

import java.util.List;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.GET;

/**
 * The latest version of each offline web package.
 */
public class VersionLoader {

    public Observable<BaseResponse<List<WebVersionResp>>> checkUpdate() {
        return HttpManager.create(Api.class, HttpDomainPath.getJyDomainUrl()).webVersions();
    }

    interface Api {
        @GET("/config-server/api/web-versions")
        Observable<BaseResponse<List<WebVersionResp>>> webVersions();
    }
}
