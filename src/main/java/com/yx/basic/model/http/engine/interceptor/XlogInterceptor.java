/*
 * Records API failures to the logcat-style log and to ElkLog rows by inspecting each OkHttp
 * response after it returns. For HTTP 400–599 it reads a copy of the body, tries to parse it as a
 * BaseResponse, and records either the business code and message or the HTTP status and raw body.
 * For any other status it parses the body and records only business codes outside the exclusion
 * list, skipping two URL paths. Database inserts run on the shared thread pool, and the response
 * is always returned unchanged to the caller.
 */
package com.yx.basic.model.http.engine.interceptor;

import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.log.ElkLog;
import com.yx.basic.utils.log.ElkLogDao;
import com.yx.basic.utils.log.YXLog;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import okio.Buffer;
import okio.BufferedSource;

public class XlogInterceptor implements Interceptor {
    private static final String TAG = "XlogInterceptor";
    // business codes that are not reported as API errors
    private List<Integer> mExcludeErrorCodes = Arrays.asList(0
            , 806901
            , 806916
            , 800002
            , 800000
            , 102127
            , 818007
            , 300101
            , 300302
            , 406451
            , 410202
            , 301003
            , 409984
            , 409978
    );

    /**
     * Builds an "ApiError" ElkLog entry and inserts it on the shared thread pool, so the database
     * write stays off the network thread; the returned insert id is only logged.
     */
    private void insertElkLog(String code, String desc, String url, String host) {
        SingleManager.getThreadPool().execute(() -> {
            ElkLog log = new ElkLog();
            log.setType("ApiError");
            log.setCode(code);
            log.setDesc(desc);
            log.setUrl(url);
            YXLog.i(TAG, "插入log，id=" + ElkLogDao.insert(log));
        });
    }

    /**
     * Network failures are logged and rethrown; only responses that actually arrive are inspected.
     */
    @Override public Response intercept(Interceptor.Chain chain) throws IOException {
        Response response;
        try {
            response = chain.proceed(chain.request());
        } catch (Exception e) {
            YXLog.e(TAG, "Api异常：[url=" + chain.request().url() + "] " + e.getMessage());
            // Rethrowing keeps the original failure visible to the caller and to later
            // interceptors.
            throw e;
        }

        final HttpUrl httpUrl = chain.request().url();
        final String host = httpUrl.host();
        // HTTP_BAD_REQUEST is 400, so statuses 404 and 503 enter this branch, while 200 and 600 do
        // not.
        if (response.code() >= HttpURLConnection.HTTP_BAD_REQUEST && response.code() < 600) {
            try {
                String url = httpUrl.toString();
                // Failures of the log-upload endpoint are returned without being recorded.
                if (url.contains("/quotes-applogupload/api/v1/logjson")) return response;
                String desc = "";
                final ResponseBody body = response.body();
                if (body != null) {
                    BufferedSource source = body.source();
                    // Requesting Long.MAX_VALUE makes okio load the whole body into the buffer;
                    // without it the buffer may hold only part of the body or none of it.
                    source.request(Long.MAX_VALUE);//必须调用 否则拿不到body数据
                    Buffer buffer = source.buffer();
                    // Reading from a clone leaves the original buffer intact, so whoever consumes
                    // the response body still gets all of it.
                    desc = buffer.clone().readString(StandardCharsets.UTF_8);
                }
                try {
                    // An empty desc makes Gson return null and a non-JSON body throws; either case
                    // lands in the catch below, which records the HTTP status instead.
                    BaseResponse data = SingleManager.getGson().fromJson(desc, BaseResponse.class);
                    // A nonzero business code wins: a 500 whose body has code 300101 is recorded
                    // as "300101" with its msg, while code 0 records "500" with the raw body.
                    if (data.getCode() != 0) {
                        insertElkLog(String.valueOf(data.getCode()), data.getMsg(), url, host);

                    } else {
                        insertElkLog(String.valueOf(response.code()), desc, url, host);
                    }
                } catch (Throwable e) {
                    insertElkLog(String.valueOf(response.code()), desc, url, host);
                }

                YXLog.e(TAG, "Api异常 【url:" + url + "; code:" + String.valueOf(response.code()) + "; Decs: " + desc + "]");
            } catch (Exception e) {
                YXLog.e(TAG, e);
            }
        } else {
            // Handles statuses below 400 or 600 and above, where HTTP succeeded but the body may
            // still carry a business error.
            try {
                final ResponseBody body = response.body();
                if (body != null) {
                    BufferedSource source = body.source();
                    source.request(Long.MAX_VALUE);//必须调用 否则拿不到body数据
                    Buffer buffer = source.buffer();
                    final String bodyString = buffer.clone().readString(StandardCharsets.UTF_8);
                    // An empty body parses to null, so the getCode call below throws and the outer
                    // catch only logs it; nothing is recorded.
                    BaseResponse data = SingleManager.getGson().fromJson(bodyString, BaseResponse.class);
                    String url = chain.request().url().toString();
                    // For example, code 0 or 806901 is ignored, while code 123 on a 200 response
                    // is recorded unless the URL is the log upload or the guess-stock-info
                    // endpoint.
                    if (!mExcludeErrorCodes.contains(data.getCode())
                            && !url.contains("/quotes-applogupload/api/v1/logjson")
                            && !url.contains("/activity-server/api/get-guess-stock-info/v1")
                    ) {
                        insertElkLog(String.valueOf(data.getCode()), data.getMsg(), url, host);
                        YXLog.e(TAG, "Http正常 Api异常 【url:" + url + "; code:" + String.valueOf(data.getCode()) + "; Decs: " + data.getMsg() + "]");
                    }
                }
            } catch (Exception e) {
                YXLog.e(TAG, e);
            }
        }
        return response;
    }
}
