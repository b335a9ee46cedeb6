/*
 * Declares the news server's five endpoints as Retrofit-annotated calls that return RxJava
 * Observables. Each public method gets an API proxy through HttpManager for the domain from
 * HttpDomainPath and passes its arguments straight through as query parameters or a request body.
 * No paging state is kept here. Callers send back the cursor from the previous page: the score,
 * the last id with its publish time, or the offset.
 */
package com.fentalor.stock.module.information.api;

import com.fentalor.stock.module.information.api.request.CommendNewsRequestBody;
import com.fentalor.stock.module.information.api.response.NewsFlashListResponse;
import com.fentalor.stock.module.information.api.response.RecommendNewsFlashResponse;
import com.fentalor.stock.module.information.api.response.RecommendNewsResponse;
import com.fentalor.stock.module.information.api.response.Topic;
import com.fentalor.stock.module.information.bean.RecommendNews;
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
 * The news server's lists: the recommended feed (paged by score), the flash news of a tab (paged
 * by the last news id and publish time), the news of a type (paged by the last news id), the
 * 7-day news flash (paged by offset) and the topics.
 */
public class InformationLoader {

    /**
     * Nothing is stored in this class, and the domain is read from HttpDomainPath on every call,
     * so a changed domain applies to the next request.
     */
    private static Api api() {
        return HttpManager.create(Api.class, HttpDomainPath.getHzDomainUrl());
    }

    /**
     * The only call with a body: the body's top flag and last score choose the page, and the
     * language and market filters go as query parameters.
     */
    public Observable<BaseResponse<RecommendNewsResponse>> getRecommendNewsList(CommendNewsRequestBody body, int langType,
                                                                                String langFilter, String includeStockMkt,
                                                                                int needTraditional) {
        return api().recommendNews(body, langType, langFilter, includeStockMkt, needTraditional);
    }

    /**
     * The cursor is the pair lastNewsId and lastPublishTime, sent together with the tab id and
     * language.
     */
    public Observable<BaseResponse<RecommendNewsFlashResponse>> getRecommendFlashNews(int tabId, String lastNewsId,
                                                                                      long lastPublishTime, int langType) {
        return api().recommendFlash(tabId, lastNewsId, lastPublishTime, langType);
    }

    /**
     * lastNewsId is the only cursor here, sent with the type id.
     */
    public Observable<BaseResponse<RecommendNews>> getRecommendList(String typeId, String lastNewsId) {
        return api().recommendList(typeId, lastNewsId);
    }

    /**
     * Offset paging: the offset for the following request arrives in the response's offset field,
     * and requestTime, count, lastNewsId, type, markets and the isTC flag travel with it.
     */
    public Observable<BaseResponse<NewsFlashListResponse>> getNewsFlashList(int offset, long requestTime, int count,
                                                                            String lastNewsId, String type,
                                                                            String markets, int isTC) {
        return api().newsFlash(offset, requestTime, count, lastNewsId, type, markets, isTC);
    }

    /**
     * Takes no arguments, and no paging is involved.
     */
    public Observable<BaseResponse<List<Topic>>> getTopicList() {
        return api().topics();
    }

    /**
     * Every path begins with a slash, so Retrofit resolves it from the host root and drops any
     * path segment of the base domain.
     */
    interface Api {
        @POST("/news-server/api/recommend-news")
        Observable<BaseResponse<RecommendNewsResponse>> recommendNews(@Body CommendNewsRequestBody body,
                                                                      @Query("langType") int langType,
                                                                      @Query("langFilter") String langFilter,
                                                                      @Query("includeStockMkt") String includeStockMkt,
                                                                      @Query("needTraditional") int needTraditional);

        /**
         * lastPublishTime and tabId are primitives, so they are always sent, 0 included. A null
         * lastNewsId is left out of the query by Retrofit.
         */
        @GET("/news-server/api/recommend-flash")
        Observable<BaseResponse<RecommendNewsFlashResponse>> recommendFlash(@Query("tabId") int tabId,
                                                                            @Query("lastNewsId") String lastNewsId,
                                                                            @Query("lastPublishTime") long lastPublishTime,
                                                                            @Query("langType") int langType);

        @GET("/news-server/api/recommend-list")
        Observable<BaseResponse<RecommendNews>> recommendList(@Query("typeId") String typeId,
                                                              @Query("lastNewsId") String lastNewsId);

        @GET("/news-server/api/news-flash")
        Observable<BaseResponse<NewsFlashListResponse>> newsFlash(@Query("offset") int offset,
                                                                  @Query("requestTime") long requestTime,
                                                                  @Query("count") int count,
                                                                  @Query("lastNewsId") String lastNewsId,
                                                                  @Query("type") String type,
                                                                  @Query("markets") String markets,
                                                                  @Query("isTC") int isTC);

        @GET("/news-server/api/topics")
        Observable<BaseResponse<List<Topic>>> topics();
    }
}
