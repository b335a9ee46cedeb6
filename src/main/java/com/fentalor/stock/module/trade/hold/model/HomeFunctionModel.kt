/*
 * Builds and publishes the grid of trade-page shortcut entries, each a lazily created
 * HomeFunctionItem whose click listener opens a native screen or a web page; most listeners ignore
 * taps while editing is on. buildFunctionList and buildCryptoList pick entries by market, feature
 * switches and account data. buildHomeFunctions then orders them by a saved id-to-position map or
 * by the recommended key list, caps them at maxVisible and may append the more entry.
 * requestMoreFunctions fetches server-defined extra functions, caches them and posts both lists to
 * LiveData from an IO thread, while notifyUpdateHomeFunctions rebuilds from the cache. The
 * companion's holdCardTypes list is shared by every instance and is rewritten by updateAssets.
 */
package com.fentalor.stock.module.trade.hold.model

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.reflect.TypeToken
import com.fentalor.stock.R
import com.fentalor.stock.bean.ISortIconLabel
import com.fentalor.stock.module.config.api.ConfigLoader
import com.fentalor.stock.module.quote.market.NewStockCenterActivity
import com.fentalor.stock.module.trade.FundAllocationActivity
import com.fentalor.stock.module.trade.TradeOrderActivity
import com.fentalor.stock.module.trade.api.response.AssetsResponse
import com.fentalor.stock.module.trade.api.response.SystemConfigOtherResponse
import com.fentalor.stock.module.trade.api.response.findMoreFunctionSection
import com.fentalor.stock.module.trade.exchange.CurrencyExchangeActivity
import com.fentalor.stock.module.trade.hold.EndOrderActivity
import com.fentalor.stock.module.trade.hold.More2Activity
import com.fentalor.stock.module.trade.hold.MoreActivity
import com.fentalor.stock.module.trade.order.AllOrderActivity
import com.fentalor.stock.module.web.CommonWebViewActivity
import com.fentalor.stock.utils.AppConfigManager
import com.fentalor.stock.utils.LiveDataUtils
import com.fentalor.stock.utils.ResourceUtils as ResourceHelper
import com.fentalor.stock.utils.CurrencyUtils
import com.yx.basic.Organization
import com.yx.basic.checkType
import com.yx.basic.bean.KeyValue
import com.yx.basic.common.AppConnEnvMgr
import com.yx.basic.common.HttpDomainPath
import com.yx.basic.common.SharedPrefsTools
import com.yx.basic.common.SingleManager
import com.yx.basic.common.feature.Feature
import com.yx.basic.model.optstock.utils.StockUtils
import com.yx.basic.utils.GsonUtils
import com.yx.basic.utils.SharedPrefsUtils
import com.yx.basic.utils.log.YXLog
import com.yx.quote.domainmodel.model.Stock
import commission.CommissionLauncher
import feature.FeatureSwitch
import homefunction.HomeFunctionItem
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlin.LazyThreadSafetyMode

/**
 * 首页功能入口模型。
 *
 * - 按功能开关与账户类型构建入口列表；
 * - 从 SharedPrefsTools 读取排序与更多功能配置；
 * - 通过 LiveData 发布首页入口与更多功能列表。
 */
class HomeFunctionModel constructor(
    val activity: Activity,
    market: String,
    private val isHomeEntry: Boolean = false
) {

    /**
     * Current market code; after construction only updateAssets changes it. buildFunctionList,
     * buildDefaultFunctions and buildHomeFunctions read it on every build, so a crypto market
     * switches the whole entry set.
     */
    var market: String = market
        private set

    /**
     * Subscription of the running requestMoreFunctions call, kept so cancelRequest can dispose it;
     * notifyUpdateHomeFunctions does not store its subscription here.
     */
    private var disposable: Disposable? = null

    /**
     * While true, listeners that check it return without navigating, so taps made during
     * reordering open nothing; it is changed only through setEditing.
     */
    private var editing: Boolean = false
    /**
     * Cap on entries shown before the more entry; with withMore a full grid holds these 19 entries
     * plus more, 20 in all.
     */
    val maxVisible = 19
    /**
     * Each item is built without locking on first access and the same instance is reused by every
     * list built later, so state set on it, such as its sort position, carries over between
     * builds.
     */
    val trade: HomeFunctionItem by lazy(LazyThreadSafetyMode.NONE) {
        HomeFunctionItem(
            ResourceHelper.getString(R.string.trade),
            R.drawable.ic_trade,
            "",
            100,
            View.OnClickListener {
                if (editing) return@OnClickListener
                // Case-insensitive match: a market of usoption or USOPTION opens the order page on
                // the us bourse, and any other code is passed through unchanged.
                val bourse = if ("usoption".equals(market, true)) "us" else market
                TradeOrderActivity.start(activity, Stock.newStock(bourse, ""))
            }
        )
    }

    val allOrder: HomeFunctionItem by lazy(LazyThreadSafetyMode.NONE) {
        HomeFunctionItem(
            ResourceHelper.getString(R.string.all_order),
            R.drawable.ic_order_record,
            "",
            101,
            View.OnClickListener {
                if (editing) return@OnClickListener
                // isHomeEntry wins over the market, so the home entry always uses the all card
                // type; an unknown market falls to the hs card type, the same result as the
                // isHSMarket branch.
                val cardType = when {
                    isHomeEntry -> HoldCardTypes.all()
                    market == "us" -> HoldCardTypes.us()
                    market == "hk" -> HoldCardTypes.hk()
                    market == "usoption" -> HoldCardTypes.usOption()
                    market == "cryptoosl" -> HoldCardTypes.cryptoOsl()
                    market == "cryptohash" -> HoldCardTypes.cryptoHash()
                    StockUtils.isHSMarket(market) -> HoldCardTypes.hs()
                    else -> HoldCardTypes.hs()
                }
                // Passes the shared holdCardTypes list seeded by init or replaced by updateAssets;
                // the last argument is false here and true in orderHistory, which otherwise makes
                // the same call.
                AllOrderActivity.start(
                    activity, market, holdCardTypes, AllOrderActivity.PageType.ORDER, cardType, false
                )
            }

        )
    }

    val orderHistory: HomeFunctionItem by lazy(LazyThreadSafetyMode.NONE) {
        HomeFunctionItem(
            ResourceHelper.getString(R.string.order_history),
            R.drawable.ic_history_order_record,
            "",
            102,
            View.OnClickListener {
                if (editing) return@OnClickListener
                val cardType = when {
                    isHomeEntry -> HoldCardTypes.all()
                    market == "us" -> HoldCardTypes.us()
                    market == "hk" -> HoldCardTypes.hk()
                    market == "usoption" -> HoldCardTypes.usOption()
                    market == "cryptoosl" -> HoldCardTypes.cryptoOsl()
                    market == "cryptohash" -> HoldCardTypes.cryptoHash()
                    StockUtils.isHSMarket(market) -> HoldCardTypes.hs()
                    else -> HoldCardTypes.hs()
                }
                // Same page type and card-type choice as allOrder; only the trailing true differs.
                AllOrderActivity.start(
                    activity, market, holdCardTypes, AllOrderActivity.PageType.ORDER, cardType, true
                )
            }

        )
    }

    val smartInvestment: HomeFunctionItem by lazy(LazyThreadSafetyMode.NONE) {
        HomeFunctionItem(
            ResourceHelper.getString(R.string.smart_investment),
            R.drawable.ic_smart_investment,
            "",
            103,
            View.OnClickListener {
                if (editing) return@OnClickListener
                // The path is resolved against the web domain by HttpDomainPath.buildWebUrl, and
                // the localized label doubles as the page title.
                CommonWebViewActivity.start(
                    activity,
                    ResourceHelper.getString(R.string.smart_investment),
                    HttpDomainPath.buildWebUrl("/webapp/market/automatic-investment-plan.html"),
                )
            }
        )
    }

    val deposit: HomeFunctionItem by lazy(LazyThreadSafetyMode.NONE) {
        HomeFunctionItem(
            ResourceHelper.getString(R.string.op_deposit),
            R.drawable.save_finance,
            "",
            200,
            View.OnClickListener {
                if (!editing) {
                    // When Organization.FAZHAN.appType is 26 the deposit goes through the
                    // single-sign-on link, and the listener returns before the deposit web page
                    // below is built.
                    if (26 == Organization.FAZHAN.appType) {        // 通过单点登录页面充值
                        // The host is picked by AppConnEnvMgr.isTestEnv(); the {clientId} and
                        // {token} placeholders are passed on unfilled, since openAuthLink only
                        // wraps the string as a query value.
                        val url = if (AppConnEnvMgr.isTestEnv())
                            "https://sso-test.example/en/Account/LoginHTSSO?UserCode={clientId}&SessionKey={token}&Page=DEPOSIT"
                        else
                            "https://sso.example/en/Account/LoginHTSSO?UserCode={clientId}&SessionKey={token}&Page=DEPOSIT"
                        openAuthLink(activity, url)
                        return@OnClickListener
                    }
                    val url: String? = HttpDomainPath.buildWebUrl("/transaction/open-account-sg/deposit.html#/")
                    // Crypto markets get the same deposit page with accountType=G added before the
                    // hash; any other market uses url from the line above.
                    CommonWebViewActivity.start(
                        activity,
                        ResourceHelper.getString(R.string.op_deposit),
                        if (StockUtils.isCryptosMarket(market)) HttpDomainPath.buildWebUrl(
                            "/transaction/open-account-sg/deposit.html?accountType=G#/"
                        ) else url
                    )
                }

            }
        )
    }

    val currencyExchange: HomeFunctionItem by lazy(LazyThreadSafetyMode.NONE) {
        // The icon is chosen once, when this item is first built, while the listener below checks
        // GTS_CURRENCY_EXCHANGE again on every tap.
        HomeFunctionItem(
            ResourceHelper.getString(R.string.type_swap),
            if (FeatureSwitch.isEnabled(Feature.GTS_CURRENCY_EXCHANGE)) R.drawable.exchange_gts else R.drawable.exchange,
            "",
            202,
            View.OnClickListener {
                if (editing) return@OnClickListener

                // With the switch on, the exchange opens as a web page carrying the user's fund
                // account; otherwise the native CurrencyExchangeActivity opens for the market.
                if (FeatureSwitch.isEnabled(Feature.GTS_CURRENCY_EXCHANGE)) {
                    val fundAccount = SingleManager.getUserInfo().getFundAccount()
                    val url = HttpDomainPath.buildWebUrl(
                        "/hqzx/market/exchange.html#/currency-exchange",
                        KeyValue("fundAccount", fundAccount)
                    )
                    CommonWebViewActivity.start(
                        activity,
                        ResourceHelper.getString(R.string.type_swap), url
                    )
                } else {
                    CurrencyExchangeActivity.start(activity, market)
                }
            }
        )
    }

    val withdraw: HomeFunctionItem by lazy(LazyThreadSafetyMode.NONE) {
        HomeFunctionItem(
            ResourceHelper.getString(R.string.op_withdraw),
            R.drawable.withdraw,
            "",
            201,
            View.OnClickListener {
                if (editing) return@OnClickListener
                // Same single-sign-on route as deposit, but chosen by
                // checkType(Organization.FAZHAN) rather than by comparing appType with 26; the
                // Page value selects the withdraw screen.
                if (checkType(Organization.FAZHAN)) {
                    val url = if (AppConnEnvMgr.isTestEnv())
                        "https://sso-test.example/en/Account/LoginHTSSO?UserCode={clientId}&SessionKey={token}&Page=WITHDRAW"
                    else
                        "https://sso.example/en/Account/LoginHTSSO?UserCode={clientId}&SessionKey={token}&Page=WITHDRAW"
                    openAuthLink(activity, url)
                    return@OnClickListener
                }

                // The default withdraw URL is built first and, for crypto markets, replaced by the
                // accountType=G variant inside let.
                CommonWebViewActivity.start(
                    activity,
                    ResourceHelper.getString(R.string.op_withdraw),
                    (HttpDomainPath.buildWebUrl("/transaction/open-account-sg/withdraw.html#/")).let {
                        if (StockUtils.isCryptosMarket(market)) HttpDomainPath.buildWebUrl("/transaction/open-account-sg/withdraw.html?accountType=G#/")
                        else it
                    }
                )
            }
        )
    }

    val ipo: HomeFunctionItem by lazy(LazyThreadSafetyMode.NONE) {
        HomeFunctionItem(
            ResourceHelper.getString(R.string.op_ipo_buy),
            R.drawable.ipo,
            "",
            300,
            View.OnClickListener {
                if (editing) return@OnClickListener
                NewStockCenterActivity.start(activity)
            }
        )
    }

    val shiftIn: HomeFunctionItem by lazy(LazyThreadSafetyMode.NONE) {
        HomeFunctionItem(
            ResourceHelper.getString(R.string.op_shift_in),
            R.drawable.conversion_stock,
            "",
            301,
            View.OnClickListener {
                if (editing) return@OnClickListener
                CommonWebViewActivity.start(
                    activity,
                    ResourceHelper.getString(R.string.op_shift_in),
                    HttpDomainPath.buildWebUrl("/acct/open-account/conversion.html#")            )
            }
        )
    }

    val endOrder: HomeFunctionItem by lazy(LazyThreadSafetyMode.NONE) {
        // Spaces become line breaks so the label wraps inside its grid cell.
        HomeFunctionItem(
            ResourceHelper.getString(R.string.end_order_text).replace(" ", "\n"),
            R.drawable.icon_end_order_logo,
            "",
            400,
            View.OnClickListener {
                if (editing) return@OnClickListener
                EndOrderActivity.start(
                    activity
                )
            }
        )
    }

    val infoManager: HomeFunctionItem by lazy(LazyThreadSafetyMode.NONE) {
        HomeFunctionItem(
            ResourceHelper.getString(R.string.info_manager),
            R.drawable.icon_info_manager,
            "",
            407,
            View.OnClickListener {
                CommonWebViewActivity.start(
                    activity,
                    ResourceHelper.getString(R.string.info_manager),
                    HttpDomainPath.buildWebUrl("/acct/transaction/customer-info-modify.html#/")
                )
            }
        )
    }

    val fundTransfer: HomeFunctionItem by lazy(LazyThreadSafetyMode.NONE) {
        HomeFunctionItem(
            ResourceHelper.getString(R.string.funds_transfer),
            R.drawable.ic_funds_transfer,
            "",
            203,
            View.OnClickListener {
                if (editing) return@OnClickListener
                FundAllocationActivity.start(activity, market)
            }
        )
    }

    val brokerage: HomeFunctionItem by lazy(LazyThreadSafetyMode.NONE) {
        // The label wraps like endOrder's, while the web page title below uses the unmodified
        // string.
        HomeFunctionItem(
            ResourceHelper.getString(R.string.mine_brokerage).replace(" ", "\n"),
            R.drawable.icon_my_commission,
            "",
            401,
            View.OnClickListener {
                if (editing) return@OnClickListener
                // HAIZE apps open the commission web page; all others go through
                // CommissionLauncher with the market.
                if (checkType(Organization.HAIZE)) {
                    CommonWebViewActivity.start(
                        activity,
                        ResourceHelper.getString(R.string.mine_brokerage),
                        HttpDomainPath.buildWebUrl("/webapp/account/commission.html")
                    )
                } else {
                    CommissionLauncher.start(activity, market)
                }
            }
        )
    }

    val pi: HomeFunctionItem by lazy(LazyThreadSafetyMode.NONE) {
        HomeFunctionItem(
            ResourceHelper.getString(R.string.op_pi),
            R.drawable.ic_more_pi,
            "",
            403,
            View.OnClickListener {
                if (editing) return@OnClickListener
                CommonWebViewActivity.start(
                    activity,
                    ResourceHelper.getString(R.string.op_pi),
                    HttpDomainPath.buildWebUrl("/acct/professional-investor/profession.html#/")
                )
            }
        )
    }

    val riskAssessment: HomeFunctionItem by lazy(LazyThreadSafetyMode.NONE) {
        HomeFunctionItem(
            ResourceHelper.getString(R.string.risk_assessment).replace(" ", "\n"),
            R.drawable.ic_risk_assessment,
            "",
            404,
            View.OnClickListener {
                if (editing) return@OnClickListener

                CommonWebViewActivity.start(
                    activity,
                    ResourceHelper.getString(R.string.risk_assessment),
                    HttpDomainPath.buildWebUrl("/hqzx/market/risk-assessment.html")
                )
            }
        )
    }

    val addAccount: HomeFunctionItem by lazy(LazyThreadSafetyMode.NONE) {
        HomeFunctionItem(
            ResourceHelper.getString(R.string.add_trade_account),
            R.drawable.icon_add_trade_account,
            "",
            402,
            View.OnClickListener {
                if (editing) return@OnClickListener
                CommonWebViewActivity.start(
                    activity,
                    ResourceHelper.getString(R.string.add_trade_account),
                    HttpDomainPath.buildWebUrl("/hqzx/market/additional-account.html#/")
                )
            }
        )
    }

    val bankAccount: HomeFunctionItem by lazy(LazyThreadSafetyMode.NONE) {
        HomeFunctionItem(
            ResourceHelper.getString(R.string.bank_account),
            R.drawable.ic_bank_account,
            "",
            405,
            View.OnClickListener {
                if (editing) return@OnClickListener
                CommonWebViewActivity.start(
                    activity,
                    ResourceHelper.getString(R.string.bank_account),
                    HttpDomainPath.buildWebUrl("/acct/transaction/bank-account.html#/")
                )
            }
        )
    }

    val more: HomeFunctionItem by lazy(LazyThreadSafetyMode.NONE) {
        HomeFunctionItem(
            ResourceHelper.getString(R.string.more),
            R.drawable.more,
            "",
            0,
            View.OnClickListener {
                if (editing) return@OnClickListener
                // The home entry opens MoreActivity and every other caller More2Activity; since
                // this branch runs only when isHomeEntry is true, More2Activity always receives
                // false.
                if (isHomeEntry) {
                    MoreActivity.start(
                        activity,
                        market,
                        isHomeEntry
                    )
                    return@OnClickListener
                }
                More2Activity.start(
                    activity,
                    market,
                    isHomeEntry
                )
            }
        )
    }

    val futureDeposit: HomeFunctionItem by lazy(LazyThreadSafetyMode.NONE) {
        HomeFunctionItem(
            ResourceHelper.getString(R.string.future_deposit),
            R.drawable.ic_future_deposit,
            "",
            205,
            View.OnClickListener {
                if (editing) return@OnClickListener
                // Business type "400" is sent both as accountBusinessType and as the key for
                // finding the fund account, which is read from the user info on each tap.
                CommonWebViewActivity.start(
                    activity,
                    ResourceHelper.getString(R.string.future_deposit),
                    HttpDomainPath.buildWebUrl(
                        "/transaction/open-account-sg/deposit.html#/",
                        KeyValue.create("accountBusinessType", "400"),
                        KeyValue.create(
                            "fundAccount",
                            SingleManager.getUserInfo()
                                .findFundAccountByBusinessType("400")
                        )
                    )
                )
            }
        )
    }

    val futureWithdraw: HomeFunctionItem by lazy(LazyThreadSafetyMode.NONE) {
        HomeFunctionItem(
            ResourceHelper.getString(R.string.future_withdraw),
            R.drawable.ic_future_withdraw,
            "",
            206,
            View.OnClickListener {
                if (editing) return@OnClickListener
                // Mirror of futureDeposit on the generic withdraw page, with the same business
                // type and fund account lookup.
                CommonWebViewActivity.start(
                    activity,
                    ResourceHelper.getString(R.string.future_withdraw),
                    HttpDomainPath.buildWebUrl(
                        "/transaction/open-account-sg/withdraw.html#/",
                        KeyValue.create("accountBusinessType", "400"),
                        KeyValue.create(
                            "fundAccount",
                            SingleManager.getUserInfo()
                                .findFundAccountByBusinessType("400")
                        )
                    )

                )
            }
        )
    }

    val optionDeposit: HomeFunctionItem by lazy(LazyThreadSafetyMode.NONE) {
        HomeFunctionItem(
            ResourceHelper.getString(R.string.option_deposit),
            R.drawable.ic_option_deposit,
            "",
            207,
            View.OnClickListener {
                if (editing) return@OnClickListener
                // Same deposit page as futureDeposit but with business type "300" for both
                // parameters.
                CommonWebViewActivity.start(
                    activity,
                    ResourceHelper.getString(R.string.option_deposit),
                    HttpDomainPath.buildWebUrl(
                        "/transaction/open-account-sg/deposit.html#/",
                        KeyValue.create(
                            "accountBusinessType", "300"
                        ),
                        KeyValue.create(
                            "fundAccount",
                            SingleManager.getUserInfo()
                                .findFundAccountByBusinessType("300")
                        )
                    )
                )
            }
        )
    }

    val optionWithdraw: HomeFunctionItem by lazy(LazyThreadSafetyMode.NONE) {
        HomeFunctionItem(
            ResourceHelper.getString(R.string.option_withdraw),
            R.drawable.ic_option_withdraw,
            "",
            208,
            View.OnClickListener {
                if (editing) return@OnClickListener
                // Mirror of optionDeposit on the withdraw page.
                CommonWebViewActivity.start(
                    activity,
                    ResourceHelper.getString(R.string.option_withdraw),
                    HttpDomainPath.buildWebUrl(
                        "/transaction/open-account-sg/withdraw.html#/",
                        KeyValue.create(
                            "accountBusinessType", "300"
                        ),
                        KeyValue.create(
                            "fundAccount",
                            SingleManager.getUserInfo()
                                .findFundAccountByBusinessType("300")
                        )
                    )
                )
            }
        )
    }

    val capitalFlow: HomeFunctionItem by lazy(LazyThreadSafetyMode.NONE) {
        HomeFunctionItem(
            ResourceHelper.getString(R.string.op_capital_flow),
            R.drawable.capital_flow,
            "",
            204,
            View.OnClickListener {
                if (editing) return@OnClickListener
                // Crypto is tested before appType, so a crypto market opens the crypto flow page
                // even when appType is 26; that URL adds type=crypto and accountType=G to the
                // currency.
                if (StockUtils.isCryptosMarket(market)) {
                    val url = HttpDomainPath.buildWebUrl(
                        "/webapp/market/capital-flow.html",
                        KeyValue("currencyType", CurrencyUtils.getCurrencyType(market)),
                        KeyValue("type", "crypto"),
                        KeyValue(
                            "accountType", "G",
                        ),
                    )
                    CommonWebViewActivity.start(
                        activity,
                        ResourceHelper.getString(R.string.op_capital_flow),
                        url
                    )
                } else if (26 == Organization.FAZHAN.appType) {
                    // 通过单点登录页面查看资金流水
                    val url = if (AppConnEnvMgr.isTestEnv())
                        "https://sso-test.example/en/Account/LoginHTSSO?UserCode={clientId}&SessionKey={token}&Page=RECORDS"
                    else
                        "https://sso.example/en/Account/LoginHTSSO?UserCode={clientId}&SessionKey={token}&Page=RECORDS"
                    // The RECORDS variant of the single-sign-on link used by deposit and withdraw.
                    openAuthLink(activity, url)
                } else {
                    // Default flow page, filtered only by the currency that CurrencyUtils derives
                    // from the market.
                    val url = HttpDomainPath.buildWebUrl(
                        "/webapp/market/capital-flow.html",
                        KeyValue("currencyType", CurrencyUtils.getCurrencyType(market))
                    )
                    CommonWebViewActivity.start(
                        activity,
                        ResourceHelper.getString(R.string.op_capital_flow),
                        url
                    )
                }
            }
        )
    }

    val unfreeze: HomeFunctionItem by lazy(LazyThreadSafetyMode.NONE) {
        HomeFunctionItem(
            ResourceHelper.getString(R.string.dormant_unlock).replace(" ", "\n"),
            R.drawable.ic_unfreeze,
            "",
            406,
            View.OnClickListener {
                CommonWebViewActivity.start(
                    activity,
                    ResourceHelper.getString(R.string.dormant_unlock),
                    HttpDomainPath.buildWebUrl(
                        "/webapp/account/unlock-frozen.html#/"
                    )
                )
            }
        )
    }


    /**
     * Added by the COMPANY_RIGHTS_ISSUES switch in buildFunctionList and mapped to its server key
     * in itemMap.
     */
    val rightsIssue: HomeFunctionItem by lazy(LazyThreadSafetyMode.NONE) {
        HomeFunctionItem(
            ResourceHelper.getString(R.string.rights_issue_selection),
            R.drawable.ic_rights_issue_selection,
            "",
            501,
            View.OnClickListener {
                if (editing) return@OnClickListener
                CommonWebViewActivity.start(
                    activity,
                    ResourceHelper.getString(R.string.rights_issue_selection),
                    HttpDomainPath.buildWebUrl(
                        "/webapp/hz-stock/action-rights-issues.html"
                    )
                )
            }
        )
    }

    val stockSelection: HomeFunctionItem by lazy(LazyThreadSafetyMode.NONE) {
        HomeFunctionItem(
            ResourceHelper.getString(R.string.stock_selection),
            R.drawable.icon_stock_selection,
            "",
            502,
            View.OnClickListener {
                if (editing) return@OnClickListener
                CommonWebViewActivity.start(
                    activity,
                    ResourceHelper.getString(R.string.stock_selection),
                    HttpDomainPath.buildWebUrl(
                        "/webapp/hz-stock/dividend-selection.html#/ "
                    )
                )
            }
        )
    }

    /**
     * coinIn and coinOut are added only by buildCryptoList and have no itemMap key, so the
     * recommended-key path cannot select them, while a saved order can.
     */
    val coinIn: HomeFunctionItem by lazy(LazyThreadSafetyMode.NONE) {
        HomeFunctionItem(
            ResourceHelper.getString(R.string.coin_in),
            R.drawable.ic_coin_in,
            "",
            408,
            View.OnClickListener {
                CommonWebViewActivity.start(
                    activity,
                    ResourceHelper.getString(R.string.coin_in),
                    HttpDomainPath.buildWebUrl(
                        "/hqzx/market/digital-currency.html#/deposit"
                    )
                )
            }
        )
    }

    val coinOut: HomeFunctionItem by lazy(LazyThreadSafetyMode.NONE) {
        HomeFunctionItem(
            ResourceHelper.getString(R.string.coin_out),
            R.drawable.ic_coin_out,
            "",
            409,
            View.OnClickListener {
                CommonWebViewActivity.start(
                    activity,
                    ResourceHelper.getString(R.string.coin_out),
                    HttpDomainPath.buildWebUrl(
                        "/hqzx/market/digital-currency.html#/withdraw"
                    )
                )
            }
        )
    }

    private val openCnAccount: HomeFunctionItem by lazy(LazyThreadSafetyMode.NONE) {
        HomeFunctionItem(
            ResourceHelper.getString(R.string.open_cn_account),
            R.drawable.icon_open_cn_account,
            "",
            499,
            View.OnClickListener {
                if (editing) return@OnClickListener
                CommonWebViewActivity.start(
                    activity,
                    ResourceHelper.getString(R.string.open_cn_account),
                    HttpDomainPath.buildWebUrl("/webapp/statement/confirm-identity.html")
                )
            }
        )
    }


    /**
     * Opens the order screen for an empty-code stock on the jp bourse; added only when
     * TRADE_ACCOUNT_JP is on.
     */
    val jpTrade: HomeFunctionItem by lazy(LazyThreadSafetyMode.NONE) {
        HomeFunctionItem(
            ResourceHelper.getString(R.string.jp_stock_trade),
            R.drawable.ic_jp_trade,
            "",
            104,
            View.OnClickListener { TradeOrderActivity.startOrder(activity, Stock.newStock("jp", ""), 0) }
        )
    }

    /**
     * Added when VIRTUAL_ACCOUNT is enabled; it has no server key in itemMap.
     */
    val virtualAccount: HomeFunctionItem by lazy(LazyThreadSafetyMode.NONE) {
        HomeFunctionItem(
            ResourceHelper.getString(R.string.virtual_account),
            R.drawable.ic_virtual_account,
            "",
            209,
            View.OnClickListener {
                CommonWebViewActivity.start(
                    activity,
                    ResourceHelper.getString(R.string.virtual_account),
                    HttpDomainPath.buildWebUrl("/webapp/account/virtual-account.html#/")
                )
            }
        )
    }

    /**
     * holdCardTypes lives in the companion and outlives instances, so it is seeded with the all
     * card type only when nothing, such as an earlier updateAssets, has filled it.
     */
    init {
        if (holdCardTypes.isEmpty()) {
            holdCardTypes.add(HoldCardTypes.all().appCardType)
        }
    }

    /**
     * Created on the first requestMoreFunctions call.
     */
    private val configLoader: ConfigLoader by lazy { ConfigLoader() }

    /**
     * null means there is no shown section; an empty list means the section is shown but none of
     * its links are; otherwise the section name comes first, followed by its links.
     */
    private val moreFunctionsData = MutableLiveData<List<Any>?>()
    val moreFunctions: LiveData<List<Any>?> = LiveDataUtils.readOnly(moreFunctionsData)

    /**
     * Mixed list of HomeFunctionItem and server MoreFunction entries, posted from background
     * threads through postValue.
     */
    private val homeFunctionsData = MutableLiveData<List<Any>>()
    val homeFunctions: LiveData<List<Any>> = LiveDataUtils.readOnly(homeFunctionsData)

    // 服务端功能 key 与本地入口的对应关系
    private val itemMap: Map<String, HomeFunctionItem> =
        mapOf(
            KEY_APP_TRADE to trade,
            KEY_APP_ORDER to allOrder,
            KEY_APP_CASH_IN to deposit,
            KEY_APP_CASH_OUT to withdraw,
            KEY_APP_CURRENCY_EXCHANGE to currencyExchange,
            KEY_APP_FUND_RECORDS to capitalFlow,
            KEY_APP_NEWSTOCK_IPO to ipo,
            KEY_APP_DEPOSIT_STOCK to shiftIn,
            KEY_APP_COMMISSION to brokerage,
            KEY_APP_RISK_ASSESSMENT to riskAssessment,
            KEY_APP_PI_CERTIFICATION to pi,
            KEY_APP_MYBANK to bankAccount,
            KEY_APP_CORP_STOCK_DIVIDEND to stockSelection,
            KEY_APP_CORP_RIGHTS_ISSUE to rightsIssue,
            KEY_APP_ADD_ACC to addAccount,
            KEY_APP_MOD_ACC to infoManager,
            KEY_APP_HISTORY_ORDER to orderHistory,
            KEY_APP_FUTURES_CASHIN to futureDeposit,
            KEY_APP_FUTURES_CASHOUT to futureWithdraw,
            KEY_APP_HKSO_CASHIN to optionDeposit,
            KEY_APP_HKSO_CASHOUT to optionWithdraw,
            KEY_APP_FUND_TRANSFER to fundTransfer,
            KEY_APP_STATEMENT to endOrder,
            KEY_APP_UNLOCK_DORMANT_AC to unfreeze,
            KEY_APP_DCA to smartInvestment,
        )

    /**
     * One preferences helper backs both the saved order and the cached server functions, always
     * through its ForSecure methods.
     */
    private val prefs: SharedPrefsTools by lazy { SharedPrefsUtils.getTools() }

    fun isEditing(): Boolean {
        return editing
    }

    /**
     * Listeners read the flag on each tap, so the change takes effect on the next tap without
     * rebuilding any list.
     */
    fun setEditing(editing: Boolean) {
        this.editing = editing
    }

    /**
     * Disposing stops a pending response from saving or posting anything; clearing the field makes
     * a second call a no-op.
     */
    fun cancelRequest() {
        disposable?.dispose()
        disposable = null
    }

    /**
     * 请求服务端“更多功能”配置，保存后刷新首页入口与更多功能列表。
     */
    fun requestMoreFunctions(withMore: Boolean) {
        // Cancels any earlier request first, so two responses cannot race to overwrite the cached
        // functions and the LiveData.
        cancelRequest()
        // Failed responses are filtered out and errors reach an empty handler, so on failure
        // nothing is saved or posted and the previous lists stay.
        disposable = configLoader.requestSystemConfigOther("GNPZ")
            .filter { it.isSuccess }
            .observeOn(Schedulers.io())
            .subscribe({ response ->
                val config = (response.data as List<SystemConfigOtherResponse>).firstOrNull()
                // Only the first config entry is examined; an empty data list leads to the
                // clearing branch below.
                val section = if (config != null) findMoreFunctionSection(config) else null
                if (section != null && section.isShow) {
                    val result = ArrayList<Any>()
                    val shownFunctions = ArrayList<SystemConfigOtherResponse.MoreFunction>()
                    val linkList = section.linkList
                    if (linkList != null) {
                        // Only links marked isShow are kept; a null linkList behaves like an empty
                        // one.
                        shownFunctions.addAll(linkList.filter { it.isShow })
                    }
                    // Cached before rebuilding, so a later notifyUpdateHomeFunctions sees the same
                    // list; an empty list removes the cache key.
                    saveMoreFunctions(shownFunctions)
                    // buildHomeFunctions reads moreFunctionsData.value, which still holds the
                    // previous result here, because the new one is posted afterwards and postValue
                    // applies it later on the main thread.
                    updateHomeFunctions(withMore, shownFunctions)
                    if (shownFunctions.isNotEmpty()) {
                        result.add(section.sectionName)
                        result.addAll(shownFunctions)
                    }
                    // Example: section "Tools" with links a (shown) and b (hidden) posts ["Tools",
                    // a]; with both hidden it posts an empty list.
                    moreFunctionsData.postValue(result)
                    return@subscribe
                }
                // No config, no section or a hidden section clears the cache, drops server entries
                // from the home list and posts null.
                saveMoreFunctions(null)
                updateHomeFunctions(withMore, null)
                moreFunctionsData.postValue(null)
            }, { })
    }

    /**
     * 在 IO 线程用本地缓存的更多功能配置刷新首页入口。
     */
    fun notifyUpdateHomeFunctions(withMore: Boolean) {
        // Rebuilds on an IO thread from the cached functions without a network call; the
        // subscription is not kept, so cancelRequest does not stop it.
        Observable.create<Boolean> { emitter ->
            try {
                updateHomeFunctions(withMore, loadMoreFunctions())
                emitter.onNext(true)
                emitter.onComplete()
            } catch (e: Exception) {
                emitter.onNext(false)
                emitter.onComplete()
            }
        }.subscribeOn(Schedulers.io())
            .subscribe { result ->
                YXLog.d("NewFunctionModel", "notifyUpdateHomeFunctions result = $result")
            }
    }

    private fun updateHomeFunctions(withMore: Boolean, moreFunctions: List<SystemConfigOtherResponse.MoreFunction>?) {
        // postValue lets this run off the main thread; several quick calls may coalesce, and
        // observers then see only the last posted list.
        homeFunctionsData.postValue(buildHomeFunctions(withMore, moreFunctions))
    }

    /**
     * 保存用户调整后的首页功能顺序（功能 id -> 位置）。
     */
    fun saveHomeFunctionOrder(functions: List<Any>?) {
        val key = homeFunctionsKey()
        // A null or empty list deletes the saved order, so the next build falls back to the
        // recommended keys.
        if (functions.isNullOrEmpty()) {
            prefs.removeForSecure(key)
            return
        }
        val order = LinkedHashMap<String, Int>()
        var index = 0
        // Only ISortIconLabel items count, and skipped items do not advance the index: [A, header,
        // B] saves {A's id: 0, B's id: 1}. A repeated id keeps its last index.
        for (label in functions.filterIsInstance<ISortIconLabel>()) {
            order[label.getItemId()] = index
            index++
        }
        // Serialization or save errors are swallowed by runCatching, leaving the earlier saved
        // order in place.
        runCatching {
            val json = GsonUtils.getGson().toJson(order)
            prefs.saveStringForSecure(key, json)
        }
    }

    /**
     * 按资产信息更新当前市场与持仓卡片类型。
     */
    fun updateAssets(response: AssetsResponse?) {
        // A null response changes neither the market nor holdCardTypes.
        if (response == null) return
        val assetKindDetails = response.assetKindDetailList
        val holdAssets = response.holdAssetRespVOS
        // An HKD entry of asset kind 2 leaves the market untouched; only without one does the
        // first entry of kind 2, 3, 4 or 41 decide it.
        val hkdStockDetail = assetKindDetails?.firstOrNull { it.assetKind == 2 && it.currency == "HKD" }
        if (hkdStockDetail == null) {
            val detail = response.assetKindDetailList?.firstOrNull { it.assetKind in arrayOf(2, 3, 4, 41) }
            if (detail != null) {
                // USD maps by kind: 3 gives usoption, 4 cryptoosl, 41 cryptohash, 2 us. Example:
                // with no HKD kind-2 entry and a first match of {kind 4, USD}, market becomes
                // cryptoosl. Any currency other than USD, HKD or CNY keeps the old market.
                when (detail.currency) {
                    "USD" -> market = when (detail.assetKind) {
                        3 -> "usoption"
                        4 -> "cryptoosl"
                        41 -> "cryptohash"
                        else -> "us"
                    }
                    "HKD" -> market = "hk"
                    "CNY" -> market = "hs"
                }
            }
        }
        // Replaces the list shared by all instances; a null holdAssetRespVOS resets it to the all
        // card type, while an empty one leaves it empty.
        holdCardTypes.clear()
        holdCardTypes.addAll(
            holdAssets?.map { it.appCardType } ?: mutableListOf(HoldCardTypes.all().appCardType)
        )
    }

    /**
     * Builds a fresh list for the current market and switches and sorts it by functionId
     * ascending; the saved order, server functions and the more entry play no part.
     */
    fun getSortedFunctions(): List<HomeFunctionItem> {
        return buildFunctionList().sortedBy { it.functionId }
    }

    /**
     * Wraps url as the r query parameter of the redirect page and opens it with an empty title; a
     * null context does nothing.
     */
    fun openAuthLink(context: Context?, url: String?) {
        if (context == null) return
        CommonWebViewActivity.start(context, "", HttpDomainPath.buildWebUrl("/hqzx/redirect/auth-link.html",
            KeyValue("r", url)))
    }

    /**
     * Opens url with an ACTION_VIEW intent; failures while parsing or starting, such as no app
     * able to handle the link, are printed and swallowed, and a null context does nothing.
     */
    fun openBrowser(context: Context?, url: String?) {
        try {
            val intent = Intent("android.intent.action.VIEW")
            intent.data = Uri.parse(url)
            context?.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun buildHomeFunctions(
        withMore: Boolean,
        moreFunctions: List<SystemConfigOtherResponse.MoreFunction>?
    ): List<Any> {
        // The home entry always takes the saved-order path. Other callers use it only when appType
        // is 26; otherwise crypto markets get the default list without more, and other markets the
        // default list with withMore as given.
        if (!isHomeEntry) {
            if (StockUtils.isCryptosMarket(market)) {
                return buildDefaultFunctions(false)
            }
            if (26 != Organization.FAZHAN.appType) {
                return buildDefaultFunctions(withMore)
            }
        }
        // A missing or unparsable saved order gives null and takes the recommended-key path below.
        val order = loadHomeFunctionOrder()
        if (order.isNullOrEmpty()) {
            // 无本地排序时按默认 key 顺序取入口
            val functions = buildFunctionList()
            val result = ArrayList<Any>()
            // Keys come in recommended order: a key resolves to its local item only if that item
            // is in the current function list, otherwise to a shown server function with the same
            // key, and keys matching neither are dropped.
            for (key in AppConfigManager.getRecommendOperations()) {
                val item: Any? = functions.firstOrNull { it == itemMap[key] }
                    ?: moreFunctions?.firstOrNull { it.key == key && it.isShow }
                if (item != null) {
                    result.add(item)
                }
            }
            // Example: 25 matches with withMore keep the first 19 and append more, 20 in all; 12
            // matches give 13 entries; without withMore, 25 matches become 19.
            if (withMore) {
                result.remove(more)
                if (result.size <= maxVisible) {
                    result.add(more)
                } else {
                    result.subList(maxVisible, result.size).clear()
                    result.add(more)
                }
            } else {
                if (result.size > maxVisible) {
                    result.subList(maxVisible, result.size).clear()
                }
            }
            return result
        }
        val functions = buildFunctionList()
        val candidates = ArrayList<Any>(functions)
        // Local items come before server functions, so for equal saved positions the stable sort
        // keeps local items first.
        if (!moreFunctions.isNullOrEmpty()) {
            candidates.addAll(moreFunctions)
        }
        val sorted = ArrayList<ISortIconLabel>()
        // The cast expects both HomeFunctionItem and MoreFunction to implement ISortIconLabel.
        // Candidates without a saved position are dropped, so an entry enabled after the order was
        // saved stays hidden until the order is cleared or saved again.
        for (candidate in candidates) {
            val label = candidate as ISortIconLabel
            val position = order[label.getItemId()] ?: -1
            if (position > -1) {
                // Writes the position onto the shared item instance; positions may have gaps,
                // since only their relative order matters.
                label.setSortPosition(position)
                sorted.add(label)
            }
        }
        sorted.sortBy { it.getSortPosition() }
        // subList is a view of sorted, so adding more to it inserts at index 19 of the backing
        // list and the returned view holds 19 items plus more.
        if (sorted.size > maxVisible) {
            val visible = sorted.subList(0, maxVisible)
            if (withMore) {
                visible.add(more)
            }
            return visible
        }
        // If no candidate matched the saved order, the default list is shown instead of an empty
        // grid.
        if (sorted.isEmpty()) {
            return buildDefaultFunctions(withMore)
        }
        // With withMore, the more entry goes after all saved entries.
        if (withMore) {
            if (!isHomeEntry && 26 != Organization.FAZHAN.appType) {
                if (functions.size <= sorted.size && moreFunctionsData.value.isNullOrEmpty()) {
                    return sorted
                }
                sorted.add(more)
            } else {
                sorted.add(more)
            }
        }
        return sorted
    }

    private fun buildDefaultFunctions(withMore: Boolean): List<HomeFunctionItem> {
        // Crypto markets show the whole crypto list, plus more when withMore is set, without the
        // four-entry cut.
        if (StockUtils.isCryptosMarket(market)) {
            val list = ArrayList<HomeFunctionItem>()
            list.addAll(buildFunctionList())
            if (withMore) {
                list.add(more)
            }
            return list
        }
        // HK daily margin accounts get a fixed short list and never the more entry, whatever
        // withMore says.
        if (SingleManager.getUserInfo().currentIsHKDailyMarginAccount()) {
            val list = mutableListOf(trade, allOrder, fundTransfer)
            if (!FeatureSwitch.isEnabled(Feature.HIDE_FUND_RECORD)) {
                list.add(capitalFlow)
            }
            return list
        }
        val list = ArrayList<HomeFunctionItem>()
        val functions = buildFunctionList()
        // Other cases show the first four entries of buildFunctionList in its build order.
        if (functions.size > 4) {
            list.addAll(functions.subList(0, 4))
        } else {
            list.addAll(functions)
        }
        if (withMore) {
            // For a non-home caller with appType 26, more is left out when nothing is hidden
            // behind it. Example: three local functions and an empty moreFunctionsData return just
            // those three.
            if (!isHomeEntry && 26 == Organization.FAZHAN.appType) {
                if (functions.size <= 4 && moreFunctionsData.value.isNullOrEmpty()) {
                    return list
                }
                list.add(more)
            } else {
                list.add(more)
            }
        }
        return list
    }

    private fun buildFunctionList(): List<HomeFunctionItem> {
        // Crypto markets use their own list and skip every check below.
        if (StockUtils.isCryptosMarket(market)) return buildCryptoList()

        // The order of the adds below is the order in which the default grid shows entries.
        val list = mutableListOf<HomeFunctionItem>()
        list.add(trade)
        list.add(allOrder)
        if (FeatureSwitch.isEnabled(Feature.DEPOSIT_ICON)) {
            list.add(deposit)
        }

        // currencyExchange is added here when appType is 26 and after withdraw otherwise; the two
        // conditions exclude each other, so it appears at most once.
        if (26 == Organization.FAZHAN.appType && FeatureSwitch.isEnabled(Feature.CURRENCY_EXCHANGE)) {
            list.add(currencyExchange)
        }

        //ipo
        if (SingleManager.getFeatureStrategy().isSupportFeaturesOr(
                Feature.IPO_HK_CASH,
                Feature.IPO_HK_MARGIN,
                Feature.IPO_HK_ECM,
            )
        ) {
            // Shown when isSupportFeaturesOr accepts the three HK IPO features passed above.
            list.add(ipo)
        }

        if (!FeatureSwitch.isEnabled(Feature.HIDE_FUND_RECORD)) {
            list.add(capitalFlow)
        }

        if (FeatureSwitch.isEnabled(Feature.VIRTUAL_ACCOUNT)) {
            list.add(virtualAccount)
        }

        if (FeatureSwitch.isEnabled(Feature.ORDER_TRANSFERFUND)) {
            // Fund transfer needs more than one non-crypto account; a null account list counts as
            // zero.
            if ((SingleManager.getUserInfo()
                    .getAccountStatusInfoList()?.filter { accountStatusInfo -> !accountStatusInfo.isCrypto() }?.size ?: 0) > 1
            ) {
                list.add(fundTransfer)
            }
        }

        // Any one of the three INTO_STOCK switches enables the shift-in entry.
        if (FeatureSwitch.isEnabled(Feature.INTO_STOCK_HK)||FeatureSwitch.isEnabled(Feature.INTO_STOCK_CN)||FeatureSwitch.isEnabled(Feature.INTO_STOCK_US)) {
            list.add(shiftIn)
        }

        if (FeatureSwitch.isEnabled(Feature.ORDER_STATEMENT)) {
            list.add(endOrder)
        }

        if (FeatureSwitch.isEnabled(Feature.ORDER_COMMISSION)) {
            list.add(brokerage)
        }

        if (FeatureSwitch.isEnabled(Feature.WITHDRAW_ICON)) {
            list.add(withdraw)
        }

        if (26 != Organization.FAZHAN.appType && FeatureSwitch.isEnabled(Feature.CURRENCY_EXCHANGE)) {
            list.add(currencyExchange)
        }

        if (FeatureSwitch.isEnabled(Feature.ACCOUNT_PI)) {
            list.add((pi)
            )
        }

        if (FeatureSwitch.isEnabled(Feature.ACCOUNT_ADDACCT)) {
            list.add(addAccount)
        }

        if (FeatureSwitch.isEnabled(Feature.ORDER_MYBANKACCOUNT)) {
            list.add(bankAccount)
        }

        if (FeatureSwitch.isEnabled(Feature.ACCOUNT_MODIFY)) {
            list.add(infoManager)
        }

        // Business types "400" and "300" decide the extra deposit and withdraw entries, which also
        // need DEPOSIT_ICON and WITHDRAW_ICON like the plain ones.
        val containHK = SingleManager.getUserInfo().containBusinessTypeInList("400")
        val containOPTION = SingleManager.getUserInfo().containBusinessTypeInList("300")
        if (FeatureSwitch.isEnabled(Feature.DEPOSIT_ICON)) {
            if (containHK)
                list.add(futureDeposit)
            if (containOPTION)
                list.add(optionDeposit)
        }

        if (FeatureSwitch.isEnabled(Feature.WITHDRAW_ICON)) {
            if (containHK)
                list.add(futureWithdraw)
            if (containOPTION)
                list.add(optionWithdraw)
        }

        if (FeatureSwitch.isEnabled(Feature.RISK_ASSESSMENT)) {
            list.add(riskAssessment)
        }

        if (FeatureSwitch.isEnabled(Feature.ACCOUNT_UNFREEZE)) {
            list.add(unfreeze)
        }


        if (FeatureSwitch.isEnabled(Feature.COMPANY_RIGHTS_ISSUES)) {
            list.add(rightsIssue)
        }

        if (FeatureSwitch.isEnabled(Feature.COMPANY_STOCK_DIVIDEND)) {
            list.add(stockSelection)
        }

        // Added when Organization.CAITONG.appType is 26 rather than by a feature switch.
        if (26 == Organization.CAITONG.appType) {
            list.add(orderHistory)
        }

        if (FeatureSwitch.isEnabled(Feature.AUTO_INVESTMENT)) {
            list.add(smartInvestment)
        }

        if (FeatureSwitch.isEnabled(Feature.TRADE_ACCOUNT_JP)) {
            list.add(jpTrade)
        }
        return list


    }

    // 数字货币市场的入口列表
    private fun buildCryptoList():List<HomeFunctionItem>{

        val list= mutableListOf<HomeFunctionItem>()
        list.add(trade)
        list.add(allOrder)
        // After trade and orders, coin in and coin out each need isAnyEnabled to pass for their
        // OSL or HASHKEY switch.
        if (FeatureSwitch.isAnyEnabled(Feature.COIN_IN_OSL, Feature.COIN_IN_HASHKEY)) {
            list.add(coinIn)
        }
        if (FeatureSwitch.isAnyEnabled(Feature.COIN_OUT_OSL, Feature.COIN_OUT_HASHKEY)) {
            list.add (coinOut)
        }
        // Fiat deposit and withdraw are left out only for DASHENG apps.
        if (!checkType(Organization.DASHENG)) {
            list.add(deposit)
            list.add(withdraw)
        }

        if (FeatureSwitch.isEnabled(Feature.CURRENCY_EXCHANGE)) {
            list.add(currencyExchange)
        }

        if (FeatureSwitch.isEnabled(Feature.ORDER_TRANSFERFUND)) {
            // Unlike buildFunctionList, every account counts here, crypto ones included, and more
            // than one is needed.
            if ((SingleManager.getUserInfo().getAccountStatusInfoList()?.size ?: 0) > 1) {
                list.add(fundTransfer)
            }
        }

        if (!FeatureSwitch.isEnabled(Feature.HIDE_FUND_RECORD)) {
            list.add(capitalFlow)
        }

        if (FeatureSwitch.isEnabled(Feature.RISK_ASSESSMENT)) {
            list.add( riskAssessment)
        }

        if (FeatureSwitch.isEnabled(Feature.ORDER_COMMISSION)) {
            list.add( brokerage)
        }

        return list ;
    }

    /**
     * Returns null when nothing is stored or the JSON cannot be parsed, so a corrupt cache acts
     * like having no server functions.
     */
    private fun loadMoreFunctions(): List<SystemConfigOtherResponse.MoreFunction>? {
        val json = prefs.getStringForSecure(moreFunctionsKey())
        if (json.isNullOrEmpty()) {
            return null
        }
        return runCatching {
            val type = object : TypeToken<List<SystemConfigOtherResponse.MoreFunction>>() {}.type
            GsonUtils.getGson().fromJson<List<SystemConfigOtherResponse.MoreFunction>>(json, type)
        }.getOrNull()
    }

    /**
     * An empty list is stored as a removed key, so loadMoreFunctions returns null for both null
     * and empty input.
     */
    private fun saveMoreFunctions(functions: List<SystemConfigOtherResponse.MoreFunction>?) {
        val key = moreFunctionsKey()
        if (functions.isNullOrEmpty()) {
            prefs.removeForSecure(key)
            return
        }
        prefs.saveStringForSecure(key, GsonUtils.getGson().toJson(functions))
    }

    /**
     * Same null-on-missing-or-bad rule as loadMoreFunctions; the map is item id to position, as
     * written by saveHomeFunctionOrder.
     */
    private fun loadHomeFunctionOrder(): Map<String, Int>? {
        val json = prefs.getStringForSecure(homeFunctionsKey())
        if (json.isNullOrEmpty()) {
            return null
        }
        return runCatching {
            val type = object : TypeToken<Map<String, Int>>() {}.type
            GsonUtils.getGson().fromJson<Map<String, Int>>(json, type)
        }.getOrNull()
    }

    /**
     * Fixed key name; SharedPrefsTools.buildUserKey derives the stored key from it, as
     * homeFunctionsKey does for the order.
     */
    private fun moreFunctionsKey(): String {
        return SharedPrefsTools.buildUserKey(
            "moreSystemConfigFunctions"
        )
    }

    private fun homeFunctionsKey(): String {
        return SharedPrefsTools.buildUserKey(
            "homePageFunctions"
        )
    }


    companion object {
        /**
         * Static, so every instance and every AllOrderActivity launch sees the same card types;
         * init seeds it and updateAssets replaces its contents.
         */
        private var holdCardTypes: MutableList<Int> = ArrayList()

        /**
         * Server function keys: itemMap maps each to a local entry, and buildHomeFunctions matches
         * them against AppConfigManager.getRecommendOperations.
         */
        private const val KEY_APP_TRADE = "app_trade"
        private const val KEY_APP_ORDER = "app_order"
        private const val KEY_APP_CASH_IN = "app_cash_in"
        private const val KEY_APP_CASH_OUT = "app_cash_out"
        private const val KEY_APP_CURRENCY_EXCHANGE = "app_currency_exchange"
        private const val KEY_APP_FUND_RECORDS = "app_fund_records"
        private const val KEY_APP_NEWSTOCK_IPO = "app_newstock_ipo"
        private const val KEY_APP_DEPOSIT_STOCK = "app_deposit_stock"
        private const val KEY_APP_COMMISSION = "app_commission"
        private const val KEY_APP_RISK_ASSESSMENT = "app_risk_assessment"
        private const val KEY_APP_PI_CERTIFICATION = "app_pi_certification"
        private const val KEY_APP_MYBANK = "app_mybank"
        private const val KEY_APP_CORP_STOCK_DIVIDEND = "app_corp_stock_dividend"
        private const val KEY_APP_CORP_RIGHTS_ISSUE = "app_corp_rights_issue"
        private const val KEY_APP_ADD_ACC = "app_add_acc"
        private const val KEY_APP_MOD_ACC = "app_mod_acc"
        private const val KEY_APP_HISTORY_ORDER = "app_history_order"
        private const val KEY_APP_FUTURES_CASHIN = "app_futures_cashin"
        private const val KEY_APP_FUTURES_CASHOUT = "app_futures_cashout"
        private const val KEY_APP_HKSO_CASHIN = "app_hkso_cashin"
        private const val KEY_APP_HKSO_CASHOUT = "app_hkso_cashout"
        private const val KEY_APP_FUND_TRANSFER = "app_fund_transfer"
        private const val KEY_APP_STATEMENT = "app_statement"
        private const val KEY_APP_UNLOCK_DORMANT_AC = "app_unlock_dormant_ac"

        /**
         * Maps to smartInvestment in itemMap.
         */
        private const val KEY_APP_DCA = "app_dca"
    }
}
