/*
 * Loads, caches and persists app-wide configuration: navigation layout, organization info,
 * recommended operations, the default watch list, order query range options, GTD expiry days and
 * VA derivative lists. refreshConfigs starts several ConfigLoader requests at once, and
 * ResponseDispatcher sorts each successful response by the runtime type of its data into in-memory
 * fields and SharedPreferences. The getters read memory first, then stored JSON, then bundled
 * assets or defaults, and cache whatever they find. Navigation keys include the connection
 * environment, and per-day values are stored under keys that embed today's date, so each is
 * requested again only once a new day's key is empty. All RxJava errors are dropped by no-op
 * consumers.
 */
package com.fentalor.stock.utils

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.fentalor.stock.module.config.api.ConfigLoader
import com.fentalor.stock.module.config.bean.NavigationConfigResponse
import com.fentalor.stock.module.config.bean.OrganizationInfoResponseV2
import com.fentalor.stock.module.trade.api.response.DefaultWatchListResponse
import com.fentalor.stock.module.trade.api.response.GTDExpireDayResponse
import com.fentalor.stock.module.trade.api.response.OrderQueryOptionResp
import com.fentalor.stock.module.trade.api.response.SystemConfigResponse
import com.fentalor.stock.module.trade.api.response.VADerivativeResponse
import com.yx.basic.DomainManager
import com.yx.basic.base.BaseApplication
import com.yx.basic.common.AppConnEnvMgr
import com.yx.basic.common.SingleManager
import com.yx.basic.common.feature.Feature
import com.yx.basic.model.http.engine.base.BaseResponse
import com.yx.basic.model.optstock.utils.StockUtils
import com.yx.basic.utils.FileUtils
import com.yx.basic.utils.SharedPrefsUtils
import com.yx.basic.utils.encrypt.AESUtil
import com.yx.quote.domainmodel.model.Stock
import common.DateFormatter
import common.OrderQueryOptionParser
import feature.FeatureSwitch
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Predicate
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.ArrayList
import java.util.Date
import java.util.concurrent.TimeUnit

object AppConfigManager {

    /**
     * Lazy holders, so Gson and ConfigLoader are created only on first use.
     */
    private val gsonLazy: Lazy<Gson> = lazy { Gson() }
    private val configLoaderLazy: Lazy<ConfigLoader> = lazy { ConfigLoader() }
    /**
     * In-memory caches; null means not loaded yet, which sends the getters to prefs, assets or
     * defaults.
     */
    private var navigationConfig: NavigationConfigResponse? = null
    private var debugNavigationConfig: NavigationConfigResponse? = null
    private var cachedOrganizationInfo: OrganizationInfoResponseV2? = null
    private val gson: Gson
        get() = gsonLazy.value
    private val configLoader: ConfigLoader
        get() = configLoaderLazy.value

    /**
     * Written by ResponseDispatcher from the zipped server-time and range request. refreshConfigs
     * clears it first, so getOrderQueryOption returns null until the new response arrives, and
     * stays null if that request fails.
     */
    private var orderQueryOption: OrderQueryOptionResp? = null
    /**
     * Written only in the doFinally of fetchMiddlePlatformConfigs; true when at least one response
     * was counted.
     */
    private var middlePlatformOrderEnabled = false

    /**
     * Called from ResponseDispatcher for every successful JsonObject payload. A parse with an
     * empty function map is ignored, so the stored JSON and the cache are not replaced.
     */
    private fun updateNavigationConfig(text: String) {
        val json = text
        val parsed = gson.fromJson(json, NavigationConfigResponse::class.java)
        if (parsed.function.isNotEmpty()) {
            saveNavigationConfigJson(json)
            navigationConfig = parsed
            // This may fall back to getNavigationConfig, which by now returns the freshly cached
            // parsed value.
            val debugNavigationConfigData = getDebugNavigationConfig()
            // Mirror into the debug copy whenever its version differs
            if (debugNavigationConfigData.version != parsed.version) {
                saveDebugNavigationJson(json)
                debugNavigationConfig = parsed.copy(
                    version = parsed.version,
                    function = parsed.function.toMutableMap(),
                )
            }
        }
    }

    /**
     * Returns the day count saved today by saveGtdExpireDay, or -1 when today's key holds nothing.
     * The key ends in the yyyy-MM-dd date, so a value saved yesterday is not found today.
     */
    fun getGtdExpireDay(): Int {
        val today = DateFormatter.format(Date(), "yyyy-MM-dd")
        val tranDate = String.format("KEY_GTD_EXPIRE_DAY_%s", today)
        return SharedPrefsUtils.getTools().getInteger(tranDate, -1)
    }

    /**
     * Requests three middle-platform configs in parallel and counts the successful ones whose
     * "content" string is non-empty. doFinally sets the flag when the merged stream ends by
     * completion, error or disposal. If one request errors, merge stops and the flag reflects only
     * what was counted before that.
     */
    fun fetchMiddlePlatformConfigs() {
        val aManger = configLoader.requestSystemConfigMiddlePlatform("AyersConOrder")
        val hkManager = configLoader.requestSystemConfigMiddlePlatform("HSConOrder")
        val orderManager = configLoader.requestSystemConfigMiddlePlatform("Order")

        var count = 0

        Observable.merge(aManger, hkManager, orderManager)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { middlePlatformOrderEnabled = (count > 0) }
            .subscribe({
                if (it.isSuccess) {
                    val data  = it.data
                    if ((data as JsonObject).get("content").asString.isNotEmpty()) {
                        count++
                    }
                }
            }, NoOpErrorConsumer)
    }

    /**
     * Starts the navigation, organization, "GNTJ" system config, optional watch list and order
     * query option requests together, and each response passes through ResponseDispatcher.
     * mergeDelayError lets the other requests finish when one fails, and the 3000 ms timeout
     * bounds the whole merge. On completion, error, timeout or disposal of the returned
     * Disposable, doFinally force-inits the optional stock manager and then runs onCompleted.
     */
    fun refreshConfigs(onCompleted: Runnable): Disposable {
        DomainManager.fetchConfig()
        val navigationRequest = configLoader.navigationConfig()
        val organizationRequest = configLoader.requestOrganizationInfoV2()
        val requestList = ArrayList<ObservableSource<out BaseResponse<*>>>().apply {
            add(navigationRequest)
            add(organizationRequest)
            add(configLoader.requestSystemConfig("GNTJ"))
        }
        if (SingleManager.getOptStockManager().canInitIndexStockBefore()) {
            // doFinally runs whether the watch list request succeeds or fails, so
            // initIndexStockIfNeed is still called when no list arrives.
            requestList.add(configLoader.requestDefaultWatchList().doFinally {
                initDefaultIndexStock()
            })
        }
        orderQueryOption = null
        // zip pairs server time with the range option and folds them into one BaseResponse holding
        // an OrderQueryOptionResp, which ResponseDispatcher matches by type. If either request
        // fails, zip emits nothing.
        requestList.add(Observable.zip(configLoader.queryServerTime(), configLoader.requestOrderQueryRangeOption()) { t1, t2 ->
            buildOrderQueryOption(t1, t2)
        })
        return Observable.mergeDelayError(requestList)
            .timeout(3000, TimeUnit.MILLISECONDS)
            .doFinally { forceInitAndComplete(onCompleted) }
            .subscribe(ResponseDispatcher, NoOpErrorConsumer)
    }

    /**
     * Returns the result of refreshWithOffsetTime on the cached option, or null while none is
     * cached.
     */
    fun getOrderQueryOption(): OrderQueryOptionResp? {
        return orderQueryOption?.refreshWithOffsetTime()
    }

    /**
     * Searches today's stored VA derivative list, saved by fetchVaDerivativeIfNeeded, for a
     * case-insensitive match on market and symbol. A missing list, bad JSON or any exception gives
     * false. Because runCatching is inline, the inner return false exits hasVaDerivative directly.
     */
    fun hasVaDerivative(market: String, symbol: String): Boolean {
        return kotlin.runCatching {
            val today = DateFormatter.format(Date(), "yyyy-MM-dd")
            val tranDate = String.format("KEY_VA_DERIVATIVE_%s", today)
            val json = SharedPrefsUtils.getTools().getString(tranDate)
            if (json.isNullOrEmpty()) {
                return false
            }
            val type = object : com.google.gson.reflect.TypeToken<List<VADerivativeResponse>>() {}.type
            val list = gson.fromJson<List<VADerivativeResponse>>(json, type)
            list.find {
                // The caller's market is passed through convertMarketToServer before it is
                // compared with the stored entry.
                it.market.equals(StockUtils.convertMarketToServer(market), ignoreCase = true) &&
                    it.symbol.equals(symbol, ignoreCase = true)
            } != null
        }.getOrDefault(false)
    }

    /**
     * Resolution order is memory, then the newer of stored prefs and the bundled asset, then an
     * empty default, and the choice is cached. Example: prefs version 6 and asset version 5 gives
     * prefs; 5 against 5 gives the asset.
     */
    fun getNavigationConfig(): NavigationConfigResponse {
        navigationConfig?.let { return it }
        return kotlin.runCatching {
            // A missing or unreadable source becomes a default instance, so the version comparison
            // always has two values.
            val localPrefs = readNavigationConfigFromPrefs() ?: NavigationConfigResponse()
            val bundled = readNavigationConfigFromAssets() ?: NavigationConfigResponse()
            // The bundled asset wins when its version is equal or newer
            (if (localPrefs.version > bundled.version) localPrefs else bundled).also {
                navigationConfig = it
            }
        }.getOrElse { NavigationConfigResponse().also { fallback -> navigationConfig = fallback } }
    }

    /**
     * Order is memory, then stored JSON, then createDefault. The default is cached too, so within
     * this object only saveOrganizationInfo replaces it later.
     */
    fun getOrganizationInfo(): OrganizationInfoResponseV2 {
        cachedOrganizationInfo?.let { return it }
        runCatching {
            val json = SharedPrefsUtils.getTools().getString("KEY_ORGANIZATION_INFO")
            if (json.isNotEmpty()) {
                val organizationInfo = gson.fromJson(json, OrganizationInfoResponseV2::class.java)
                cachedOrganizationInfo = organizationInfo
                // If Gson yields null, the cache stays null and a default is returned uncached, so
                // the next call reads prefs again.
                return organizationInfo ?: OrganizationInfoResponseV2.createDefault()
            }
        }

        return OrganizationInfoResponseV2.createDefault().also { cachedOrganizationInfo = it }
    }

    fun getOrganizationShortName(): String = getOrganizationInfo().shortName

    fun isMiddlePlatformOrderEnabled(): Boolean = middlePlatformOrderEnabled

    /**
     * Comma-separated keys, saved by ResponseDispatcher from the system config. When nothing is
     * stored, the three default keys are saved and returned, so
     * "app_trade,app_order,app_fund_records" gives three entries.
     */
    fun getRecommendOperations(): List<String> {
        val recommendOperation = SharedPrefsUtils.getTools().getString("KEY_RECOMMEND_OPERATION")
        if (recommendOperation.isNullOrEmpty()) {
            SharedPrefsUtils.getTools().saveString("KEY_RECOMMEND_OPERATION", "app_trade,app_order,app_fund_records")
            return "app_trade,app_order,app_fund_records".split(",")
        }
        return recommendOperation.split(",")
    }

    /**
     * The environment-specific debug key is read first; an empty value or a parse failure falls
     * through to the copy below.
     */
    fun getDebugNavigationConfig(): NavigationConfigResponse {
        debugNavigationConfig?.let { return it }
        kotlin.runCatching {
            val json = SharedPrefsUtils.getTools().getString(getDebugNavigationKey())
            if (json.isNotEmpty()) {
                return (gson.fromJson(json, NavigationConfigResponse::class.java) as NavigationConfigResponse).also {
                    debugNavigationConfig = it
                }
            }
        }
        // Nothing stored yet: start from a copy of the regular navigation config
        val navigation = getNavigationConfig()
        // toMutableMap gives the debug copy its own function map, so changes to it leave the
        // regular config's map untouched.
        return navigation.copy(function = navigation.function.toMutableMap()).also {
            debugNavigationConfig = it
        }
    }

    /**
     * Writes only to prefs. The debugNavigationConfig cache is not touched, so
     * getDebugNavigationConfig keeps returning its cached copy until updateNavigationConfig
     * replaces it.
     */
    fun saveDebugNavigationJson(json: String) {
        SharedPrefsUtils.getTools().saveString(getDebugNavigationKey(), json)
    }

    /**
     * Reads the bundled asset for the current environment and decrypts it. Empty text, a null
     * decrypt result or any exception gives null.
     */
    private fun readNavigationConfigFromAssets(): NavigationConfigResponse? {
        return kotlin.runCatching {
            FileUtils.readStringFromAssets("config/navigationConfig_${AppConnEnvMgr.getCurrEnvValue()}", BaseApplication.get()).let {
                decryptConfigText(it)?.takeIf { text -> text.isNotEmpty() }?.let { json ->
                    gson.fromJson(json, NavigationConfigResponse::class.java) as NavigationConfigResponse
                }
            }
        }.getOrNull()
    }

    private fun readNavigationConfigFromPrefs(): NavigationConfigResponse? {
        return kotlin.runCatching {
            val text = SharedPrefsUtils.getTools().getString(getNavigationKey())
            text.takeIf { it.isNotEmpty() }?.let {
                gson.fromJson(it, NavigationConfigResponse::class.java) as NavigationConfigResponse
            }
        }.getOrNull()
    }

    private fun saveNavigationConfigJson(text: String) {
        SharedPrefsUtils.getTools().saveString(getNavigationKey(), text)
    }

    /**
     * The current connection environment is part of the key, so each environment keeps its own
     * navigation config.
     */
    private fun getNavigationKey(): String {
        return "KEY_NAVIGATION_CONFIG_${AppConnEnvMgr.getCurrEnvValue()}"
    }

    private fun getDebugNavigationKey(): String {
        return "KEY_NAVIGATION_CONFIG_DEBUG_${AppConnEnvMgr.getCurrEnvValue()}"
    }

    /**
     * Updates memory and prefs together, so getOrganizationInfo returns this value both now and
     * after the cache is lost.
     */
    private fun saveOrganizationInfo(info: OrganizationInfoResponseV2) {
        cachedOrganizationInfo = info
        val responseString = gson.toJson(info)
        SharedPrefsUtils.getTools().saveString("KEY_ORGANIZATION_INFO", responseString)
    }

    /**
     * A non-numeric orderExpiryDate falls back to 180. The value is saved under today's key, so
     * getGtdExpireDay stops returning -1 for the rest of the day.
     */
    private fun saveGtdExpireDay(response: GTDExpireDayResponse) {
        val today = DateFormatter.format(Date(), "yyyy-MM-dd")
        val tranDate = String.format("KEY_GTD_EXPIRE_DAY_%s", today)
        val day = response.orderExpiryDate.toIntOrNull() ?: 180
        SharedPrefsUtils.getTools().saveInteger(tranDate, day)
    }

    fun decryptConfigText(text: String): String? =
        AESUtil.decrypt("AES_KEY_PLACEHOLDER", text)

    /**
     * Reached from refreshConfigs' doFinally, so it runs after success, error, timeout or disposal
     * alike.
     */
    private fun forceInitAndComplete(onComplete: Runnable) {
        SingleManager.getOptStockManager().forceInit()
        onComplete.run()
    }

    private fun initDefaultIndexStock() {
        SingleManager.getOptStockManager().initIndexStockIfNeed(emptyList())
    }

    /**
     * serverDate from t1 falls back to the local date, and the "value" string from t2 goes to
     * OrderQueryOptionParser. Wrapping the result in a BaseResponse lets it travel through the
     * merged stream with the other responses.
     */
    private fun buildOrderQueryOption(t1: BaseResponse<*>, t2: BaseResponse<*>): BaseResponse<OrderQueryOptionResp?> {
        val serverTime = JsonUtils.getStringOrNull(t1.data as JsonObject, "serverDate") ?: DateFormatter.format(Date(), "yyyy-MM-dd")
        val rangeOption = (t2.data as JsonObject).get("value").asString
        val item = OrderQueryOptionParser.parse(serverTime, rangeOption)
        item?.refreshOffsetTime(serverTime)
        val baseResponse = BaseResponse<OrderQueryOptionResp?>()
        baseResponse.data = item
        return baseResponse
    }

    /**
     * Dispatches on the runtime type of data through independent checks. Every successful
     * JsonObject goes to updateNavigationConfig, which keeps it only when its function map is
     * non-empty.
     */
    private object ResponseDispatcher : Consumer<BaseResponse<*>> {
        override fun accept(resp: BaseResponse<*>) {
            if (!resp.isSuccess) {
                return
            }
            if (resp.data is JsonObject) {
                val body = resp.data.toString()
                updateNavigationConfig(body)
            }
            if (resp.data is OrganizationInfoResponseV2) {
                saveOrganizationInfo(resp.data as OrganizationInfoResponseV2)
            }
            if (resp.data is SystemConfigResponse) {
                val keys = (resp.data as SystemConfigResponse).recommendKeys
                SharedPrefsUtils.getTools().saveString("KEY_RECOMMEND_OPERATION", keys)
            }
            if (resp.data is DefaultWatchListResponse) {
                val response = resp.data as DefaultWatchListResponse
                val hkList: List<Stock> = buildStockList(response.hk, "hk")
                val usList: List<Stock> = buildStockList(response.us, "us")
                val fundList: List<Stock> = buildStockList(response.fund, "of")
                val indexList = ArrayList<Stock>()
                // A market's stocks join the index list only when its feature switch is on.
                // Example: HK on, US off and fund on gives the HK stocks followed by the fund
                // stocks.
                if (FeatureSwitch.isEnabled(Feature.OPTIONAL_HK)) {
                    indexList.addAll(hkList)
                }
                if (FeatureSwitch.isEnabled(Feature.OPTIONAL_US)) {
                    indexList.addAll(usList)
                }
                if (FeatureSwitch.isEnabled(Feature.OPTIONAL_FUND)) {
                    indexList.addAll(fundList)
                }
                SingleManager.getOptStockManager().initIndexStockIfNeed(indexList)
            }
            if (resp.data is OrderQueryOptionResp) {
                orderQueryOption = resp.data as OrderQueryOptionResp
            }
        }

        /**
         * Splits comma-separated codes into one Stock per code for the given market; "A,B" gives
         * two stocks, and null or empty content gives an empty list.
         */
        private fun buildStockList(content: String?, market: String): List<Stock> {
            if (content.isNullOrEmpty()) return emptyList()
            return content.split(",").map {
                Stock.newStock(market, it, "--")
            }
        }
    }

    /**
     * Requests only when at least one GTD or GTC feature is on and today's value is missing. A
     * failed or unsuccessful response leaves -1, so a later call tries again.
     */
    fun fetchGtdExpireDayIfNeeded() {
        if (!FeatureSwitch.isAnyEnabled(
                Feature.ORDER_TIME_GTD_HK,
                Feature.ORDER_TIME_GTC_US,
                Feature.ORDER_TIME_GTD_ASHARE,
                Feature.CONDITION_GTDORDER,
            )
        ) {
            return
        }
        val gtdExpireDay = AppConfigManager.getGtdExpireDay()
        if (gtdExpireDay == -1) {
            AppConfigManager.configLoader.queryGTDExpireDay()
                .filter(SuccessPredicate)
                .subscribe(GtdExpireDayConsumer, NoOpErrorConsumer)
        }
    }


    /**
     * Requests at most once per day while today's key holds data. ResponseSaver stores the data as
     * JSON under today's key, where hasVaDerivative reads it back.
     */
    fun fetchVaDerivativeIfNeeded() {
        if (!FeatureSwitch.isEnabled(Feature.ORDER_DERIVATIVES_RISK_ALERTS_VA)) {
            return
        }
        val today = DateFormatter.format(Date(), "yyyy-MM-dd")
        val tranDate = String.format("KEY_VA_DERIVATIVE_%s", today)
        val vADN = SharedPrefsUtils.getTools().getString(tranDate)
        if (vADN.isNullOrEmpty()) {
            configLoader.queryVADerivative()
                .filter(ResponseSuccessFilter)
                .subscribe(ResponseSaver(tranDate), IgnoreErrorConsumer)
        }
    }

    /**
     * The key is fixed at construction, so a response that arrives after midnight is still saved
     * under the day the request was made.
     */
    private class ResponseSaver(private val key: String) : Consumer<BaseResponse<*>> {
        override fun accept(it: BaseResponse<*>) {
            SharedPrefsUtils.getTools().saveString(key, gson.toJson(it.data))
        }
    }

    private object GtdExpireDayConsumer : Consumer<BaseResponse<*>> {
        override fun accept(it: BaseResponse<*>) {
            saveGtdExpireDay(it.data as GTDExpireDayResponse)
        }
    }

    /**
     * Lets only successful responses reach the consumer that persists them.
     */
    private object SuccessPredicate : Predicate<BaseResponse<*>> {
        override fun test(it: BaseResponse<*>): Boolean = it.isSuccess
    }

    /**
     * An explicit error consumer keeps failed requests from reaching RxJava's global error
     * handler.
     */
    private object NoOpErrorConsumer : Consumer<Throwable> {
        override fun accept(it: Throwable) {
        }
    }

    private object ResponseSuccessFilter : Predicate<BaseResponse<*>> {
        override fun test(it: BaseResponse<*>): Boolean = it.isSuccess
    }

    private object IgnoreErrorConsumer : Consumer<Throwable> {
        override fun accept(it: Throwable) {
        }
    }
}
