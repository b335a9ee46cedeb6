/*
 * Fetches the domain-switch flag from the config server and stores it in shared preferences under
 * KEY_SWITCH. getSwitch reads the stored value, which is false until a fetch has saved one.
 */
package com.yx.basic

import android.app.Activity
import com.google.gson.JsonObject
import com.yx.basic.common.HttpDomainPath
import com.yx.basic.model.http.engine.HttpManager
import com.yx.basic.model.http.engine.base.BaseResponse
import com.yx.basic.utils.SharedPrefsUtils
import com.yx.basic.utils.log.YXLog
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.GET

/**
 * The domain-switch config: whether the server offers the user a choice of domains. The last
 * answer is kept, so the switch reads at once.
 */
object DomainManager {

    private const val TAG = "DomainManager"
    private const val KEY_SWITCH = "key_domain_switch"

    fun getSwitch(): Boolean = SharedPrefsUtils.getTools().getBoolean(KEY_SWITCH, false)

    /**
     * Asks the server for the config and keeps its switch; onFetched runs once the answer or the
     * failure is in. The fetch shows no loading of its own, whatever the caller passes.
     */
    @JvmOverloads
    fun fetchConfig(activity: Activity? = null, showLoading: Boolean = false, onFetched: (() -> Unit?)? = null) {
        HttpManager.create(Api::class.java, HttpDomainPath.getJyDomainUrl()).domainConfig()
            .doFinally { onFetched?.invoke() }
            .subscribe({
                // A failed response, null data or a missing switch key leaves the stored value as
                // it was.
                if (it.isSuccess && it.data != null && it.data.has("switch")) {
                    SharedPrefsUtils.getTools().saveBoolean(KEY_SWITCH, it.data.get("switch").asBoolean)
                }
            }, { YXLog.e(TAG, it) })
    }

    internal interface Api {
        /**
         * The leading slash makes Retrofit resolve this path from the host root of the base URL,
         * dropping any path that base URL has.
         */
        @GET("/config-server/api/domain-config")
        fun domainConfig(): Observable<BaseResponse<JsonObject>>
    }
}
