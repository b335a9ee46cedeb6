/*
 * Sends the user's strategy subscriptions to the strategy server. mergeSubscribeStrategy wraps the
 * ids string in a one-entry map and posts it through an Api proxy that HttpManager builds for the
 * Jy domain, returning the Observable for the caller to subscribe to and handle.
 */
package com.yx.basic.model.http.api.strategy;

import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.model.http.engine.HttpManager;
import com.yx.basic.model.http.engine.base.BaseResponse;

import java.util.Collections;
import java.util.Map;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The strategy server: the message strategies the user subscribes to.
 */
public class StrategyLoader {

    /**
     * Adds the strategies (comma-separated ids) to the user's subscriptions.
     */
    public Observable<BaseResponse<Void>> mergeSubscribeStrategy(String ids) {
        // Collections.singletonMap gives an immutable one-key body, so "3,7" is sent as {ids=3,7};
        // the string is passed as is, so splitting, trimming and empty input are the caller's
        // concern.
        return HttpManager.create(Api.class, HttpDomainPath.getJyDomainUrl())
                .mergeSubscribeStrategy(Collections.singletonMap("ids", ids));
    }

    interface Api {
        /**
         * A path starting with "/" is resolved from the host root by Retrofit, so any path segment
         * in the base URL is dropped.
         */
        @POST("/strategy-server/api/subscribe/merge")
        Observable<BaseResponse<Void>> mergeSubscribeStrategy(@Body Map<String, Object> body);
    }
}
