/*
 * Retrofit interface that downloads a file from a full URL as a streamed Observable body, so the
 * whole response is not buffered in memory first.
 */
package com.fentalor.stock.module.update;

import androidx.annotation.Keep;

import download.DownloadResponseBody;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

@Keep
public interface DownloadService {
    @Streaming
    @GET
    Observable<DownloadResponseBody> downloadFile(@Url String url);
}
