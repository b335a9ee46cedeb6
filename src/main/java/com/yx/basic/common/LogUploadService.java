/*
 * startUpload accepts only type 1 and lets one upload run at a time through an atomic flag. It
 * reads all stored logs on an IO thread, skips an empty store and posts the logs in one request.
 * On a success response it hands the batch to onUploaded for deletion; a failed response maps to
 * an empty list, so the logs stay for a later try.
 */
package com.yx.basic.common;

import com.yx.basic.model.http.engine.HttpManager;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.log.ElkLog;
import com.yx.basic.utils.log.ElkLogDao;
import com.yx.basic.utils.log.YXLog;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Uploads the app's logs to the log server. Type 1 is the local log store (ElkLogDao: failed API
 * calls, update errors), deleted once the server took it. Type 0, the app's log files, has no store
 * in this build, so it uploads nothing.
 */
public final class LogUploadService {

    private static final String TAG = "LogUploadService";
    private static final int TYPE_ELK = 1;
    private static final AtomicBoolean UPLOADING = new AtomicBoolean();

    private LogUploadService() {
    }

    /**
     * Starts an upload in the background, unless one is running.
     */
    public static void startUpload(int type) {
        if (type != TYPE_ELK) {
            YXLog.i(TAG, "no logs of type " + type);
            return;
        }
        // The flag is cleared in doFinally, so it resets on success, on error, and when the store
        // is empty and nothing is sent.
        if (!UPLOADING.compareAndSet(false, true)) {
            return;
        }
        // The API and its host are fixed on the caller's thread, before the background work
        // starts.
        LogApi api = HttpManager.create(LogApi.class, HttpDomainPath.getHzDomainUrl());
        Observable.fromCallable(ElkLogDao::queryAll)
                .subscribeOn(Schedulers.io())
                .filter(logs -> !logs.isEmpty())
                .flatMap(logs -> api.upload(logs).map(response -> response.isSuccess() ? logs : Collections.<ElkLog>emptyList()))
                .doFinally(() -> UPLOADING.set(false))
                .subscribe(LogUploadService::onUploaded, e -> YXLog.e(TAG, e));
    }

    private static void onUploaded(List<ElkLog> sent) {
        if (!sent.isEmpty()) {
            // Deletion goes by the id of the last log in the sent list, handed to
            // ElkLogDao.deleteUpTo.
            ElkLogDao.deleteUpTo(sent.get(sent.size() - 1).getId());
        }
    }

    interface LogApi {
        @POST("quotes-applogupload/api/v1/logjson")
        Observable<BaseResponse<Object>> upload(@Body List<ElkLog> logs);
    }
}
