/*
 * Adds identity headers to each outgoing request, then peeks at the JSON answers of requests that
 * carried a token, looking for two session codes. The session is read from SingleManager's
 * UserInfo on every call, so a login or logout applies from the next request. The response always
 * goes back to the caller unconsumed: peekBody parses a copy, and parse failures are only logged.
 */
package com.yx.basic.model.http.engine.interceptor;

import com.fentalor.stock.module.update.view.PermissionKickActivity;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.Global;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserInfo;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.AppUtils;
import com.yx.basic.utils.log.YXLog;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the session with every request (X-Token, and X-Uid: the user's or the guest's id) and the
 * app language (X-Lang), the device (X-Device-Id, X-Device-Model). An answer with code 300101 (user not logged in) to a request that carried
 * a token means the token is illegal: BaseApplication's flag is set, so the app asks for a login.
 * An answer with CODE_QUOTE_KICK_OUT marks its markets' quote permission taken and shows the kick
 * page.
 */
public class TokenInterceptor implements Interceptor {

    private static final String TAG = "TokenInterceptor";

    public static final int CODE_TOKEN_ILLEGAL = 300101;
    /**
     * Another device of the user took the real-time quote permission of the markets in data.
     */
    public static final int CODE_QUOTE_KICK_OUT = 300120;

    @Override
    public Response intercept(Chain chain) throws IOException {
        UserInfo userInfo = SingleManager.getUserInfo();
        String token = userInfo.getToken();
        boolean withToken = token != null && !token.isEmpty();
        // The logged-in uuid wins, and 0 means there is none, so the guest's XUid is sent instead.
        long uid = userInfo.getUuid() != 0 ? userInfo.getUuid() : userInfo.getXUid();
        // header() replaces any value the caller already set under these names.
        Request.Builder builder = chain.request().newBuilder()
                .header("X-Uid", String.valueOf(uid))
                .header("X-Lang", String.valueOf(Global.getAppLangType()))
                .header("X-Device-Id", AppUtils.getDeviceId(BaseApplication.get()))
                .header("X-Device-Model", android.os.Build.MODEL);
        // Without a token the X-Token header is left off rather than sent empty.
        if (withToken) {
            builder.header("X-Token", token);
        }
        Response response = chain.proceed(builder.build());
        MediaType type = response.body() == null ? null : response.body().contentType();
        // Only answers to requests that carried a token are checked, so a guest's 300101 never
        // sets the flag. The subtype must equal "json" exactly, so application/json matches but a
        // "+json" subtype does not.
        if (withToken && type != null && "json".equals(type.subtype())) {
            try {
                // peekBody copies at most 1 << 16 = 65536 bytes. A longer JSON answer comes
                // through cut off, its parse throws, and it lands in the catch below.
                BaseResponse<?> data = SingleManager.getGson().fromJson(response.peekBody(1 << 16).string(), BaseResponse.class);
                if (data != null && data.getCode() == CODE_TOKEN_ILLEGAL) {
                    YXLog.w(TAG, "token illegal: " + chain.request().url());
                    BaseApplication.get().setTokenIllegal(true);
                } else if (data != null && data.getCode() == CODE_QUOTE_KICK_OUT && data.getData() instanceof List) {
                    List<String> markets = (List<String>) data.getData();
                    // Interceptors run on OkHttp's threads, so the permission change and the
                    // activity start are posted to the UI thread.
                    SingleManager.getHandlerTools().postToUi(() -> {
                        userInfo.setPermissionKickOut(markets);
                        PermissionKickActivity.showOnTopActivity(data.getMsg());
                    });
                }
            } catch (RuntimeException e) {
                YXLog.e(TAG, e);
            }
        }
        return response;
    }
}
