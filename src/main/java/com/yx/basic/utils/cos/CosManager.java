/*
 * Uploads local files to an object-storage bucket in two steps: a credentials request to the
 * config server for this instance's bucket and mode, then one putObject per file through a service
 * built from the reply. onTransStart runs on the calling thread. The reply, and with it every
 * success or failure callback, is handled on an RxJava io thread, where the files go one after
 * another.
 */
package com.yx.basic.utils.cos;

import com.tencent.cos.xml.CosXmlSimpleService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.model.CosXmlResult;
import com.google.gson.JsonObject;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.model.http.engine.HttpManager;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.log.YXLog;

import java.io.File;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Uploads files to the broker's object storage (COS): temporary credentials from the config
 * server, then each file put under the given folder. The listener hears of each file, off the
 * main thread.
 */
public class CosManager {

    private static final String TAG = "CosManager";

    /**
     * Callbacks of one upload run; the timestamp passed on failure is the current time in
     * milliseconds, as text.
     */
    public interface TransferListener {
        void onTransStart();

        void onTransProgress(long progress, long max);

        void onTransSuccess(CosXmlResult result);

        void onTransFail(String requestTag, CosXmlClientException clientError, CosXmlServiceException serviceError, String timestamp);
    }

    interface Api {
        /**
         * The path is a full URL or one relative to the config domain; bucket and mode are sent as
         * query parameters.
         */
        @GET
        Observable<BaseResponse<JsonObject>> credentials(@Url String path, @Query("bucket") String bucket, @Query("mode") String mode);
    }

    private final String bucket;
    private final String mode;

    public CosManager(String bucket, String mode) {
        this.bucket = bucket;
        this.mode = mode;
    }

    /**
     * The bucket the user server's files (feedback pictures) go to.
     */
    public static String getUserServerBucket() {
        return "user-server";
    }

    public void uploadFiles(String credPath, String[] paths, String dir, TransferListener listener) {
        listener.onTransStart();
        // The request goes to the domain from HttpDomainPath.getJyDomainUrl(); a failed request
        // fails every file with a client exception holding the error's message.
        HttpManager.create(Api.class, HttpDomainPath.getJyDomainUrl()).credentials(credPath, bucket, mode)
                .observeOn(Schedulers.io())
                .subscribe(response -> {
                    if (!response.isSuccess()) {
                        // A reply the server marks as failed fails every file with a service
                        // exception carrying its code and message, and nothing is uploaded.
                        fail(paths, listener, new CosXmlServiceException(response.getCode(), response.getMsg()));
                        return;
                    }
                    CosXmlSimpleService service = new CosXmlSimpleService(response.getData().get("endpoint").getAsString(),
                            response.getData().get("tmpSecretId").getAsString());
                    for (String path : paths) {
                        // The key is dir, then the current milliseconds, "_" and the file name:
                        // dir "fb/" and "/sdcard/a.jpg" give "fb/<millis>_a.jpg", so dir needs its
                        // own trailing "/".
                        upload(service, dir + System.currentTimeMillis() + "_" + new File(path).getName(), path, listener);
                    }
                }, e -> fail(paths, listener, new CosXmlClientException(e.getMessage(), e)));
    }

    private void upload(CosXmlSimpleService service, String key, String path, TransferListener listener) {
        try {
            // putObject returns once the file is stored or throws; one file's failure is reported
            // and the loop goes on with the next.
            listener.onTransSuccess(service.putObject(bucket, key, path));
        } catch (CosXmlClientException e) {
            YXLog.e(TAG, e);
            listener.onTransFail(path, e, null, String.valueOf(System.currentTimeMillis()));
        } catch (CosXmlServiceException e) {
            YXLog.e(TAG, e);
            listener.onTransFail(path, null, e, String.valueOf(System.currentTimeMillis()));
        }
    }

    /**
     * Puts the error in the listener's client or service slot by its type and passes null in the
     * other.
     */
    private static void fail(String[] paths, TransferListener listener, Exception error) {
        for (String path : paths) {
            listener.onTransFail(path, error instanceof CosXmlClientException ? (CosXmlClientException) error : null,
                    error instanceof CosXmlServiceException ? (CosXmlServiceException) error : null,
                    String.valueOf(System.currentTimeMillis()));
        }
    }
}
