/*
 * Shows market detail for one stock at a time out of a list taken from the launching intent, and
 * lets the user step forward and back through that list from the title view. initViewModel runs
 * before super.onCreate and fills stocks and position from the intent; initBaseView then wires the
 * title, the two view stubs and a fragment lifecycle callback. Each step builds a new
 * StockDetailFragment, and the callback caches the resumed fragment and its viewModel for the
 * title and bottom views. A device-tilt listener, enabled shortly after each resume, can open
 * StockQuoteLandActivity. Switch and permission events from the Rx bus are stored and applied in
 * onResume.
 */
package com.fentalor.stock.module.quote.stockquote

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewStub
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import com.fentalor.stock.R
import com.fentalor.stock.cryptos.CryptoDetailActivity
import com.fentalor.stock.databinding.ActivityStockQuoteBinding
import com.fentalor.stock.model.storage.sharedpreferences.QuotePreferences
import com.fentalor.stock.module.quote.stockquote.land.StockQuoteLandActivity
import com.fentalor.stock.module.quote.stockquote.model.TimeShareModel
import com.fentalor.stock.module.quote.stockquote.views.TimeShareView
import com.fentalor.stock.module.quote.view.stockdetail.StockBottomView
import com.fentalor.stock.module.quote.view.stockdetail.StockTitleView
import com.fentalor.stock.utils.DimenUtils
import com.fentalor.stock.utils.ListUtil
import com.fentalor.stock.utils.UserUtil
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.NotificationBar
import com.fentalor.stock.views.keyboard.Keyboard
import com.yx.basic.base.BaseBindActivity
import com.yx.basic.base.feature.INetStateable
import com.yx.basic.common.SingleManager
import com.yx.basic.common.feature.Feature
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.model.optstock.utils.StockUtils
import com.yx.basic.utils.log.YXLog
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.model.secu.SecuID
import event.CloseSearchEvent
import event.RefreshQuotePermissionEvent
import event.StockSwitchEvent
import feature.FeatureSwitch
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.functions.Predicate
import java.util.Stack
import kotlin.math.max
import com.trello.rxlifecycle4.android.ActivityEvent
import market.MarketStatFormatter
import quote.StackHolder

/**
 * Implements INetStateable, so onNetStateChanged receives network changes and shows or dismisses
 * the network notice.
 */
class StockDetailActivity : BaseBindActivity<ActivityStockQuoteBinding>(), INetStateable {

    /**
     * Created in onCreate only after initViewModel succeeds. enableOrientationAction enables it
     * after resume; it is disabled in onPause and before each landscape launch.
     */
    private lateinit var orientationListener: OrientationEventListener

    /**
     * Holds the last orientation bucket worked out from the sensor angle, not the real
     * configuration. It starts as portrait, so the first landscape reading counts as a
     * portrait-to-landscape change.
     */
    private var orientation = Configuration.ORIENTATION_PORTRAIT

    /**
     * Stays null until the bottom view stub inflates.
     */
    private var bottomView: StockBottomView? = null

    /**
     * Stays null until the notice view stub inflates, which happens the first time that stub is
     * made visible.
     */
    private var noticeBar: NotificationBar? = null

    /**
     * Taken from whichever StockDetailFragment resumed last, so it follows the shown stock.
     */
    private var viewModel: StockDetailViewModel? = null

    private val historyStack = StackHolder(Stack())

    /**
     * The fragment that resumed most recently. It is set by the lifecycle callback, not directly
     * by toggleStock.
     */
    private var fragment: StockDetailFragment? = null

    /**
     * Only the newest StockSwitchEvent is kept. onResume applies it and then clears it.
     */
    private var pendingSwitchEvent: StockSwitchEvent? = null

    /**
     * Set when a permission refresh arrives while a US stock option is shown. onResume then
     * rebuilds the current fragment.
     */
    private var needRefresh = false

    /**
     * The stocks the user steps through. position indexes into this list and is kept in range by
     * toggleStock.
     */
    private val stocks = ArrayList<Stock>()

    private var position = 0

    private lateinit var bottomBarViewStub: ViewStub
    private lateinit var noticeViewStub: ViewStub

    /**
     * Scoped to this activity through ViewModelProvider, so it outlives configuration changes.
     */
    private val mTimeShareModel by lazy {
        ViewModelProvider(this)[TimeShareModel::class.java]
    }
    /**
     * Built on first use, either when a date is emitted or when dismissTimeSharing first runs.
     */
    private val mTimeShareView by lazy {
        TimeShareView(this).apply {
            setDismissCallback {
                mTimeShareModel.dismissEvent.postValue(null)
            }

            setDateCheckCallback {
                // Writes the checked index synchronously with value, while dismissal is posted
                // with postValue.
                mTimeShareModel.checkedIndex.value = this@apply.getIndex()
            }
        }
    }

    override fun isHideKeyboardOnOutEdit(): Boolean {
        return true
    }

    /**
     * Closes the app's custom Keyboard no matter which view is passed.
     */
    override fun hideKeyboard(view: View?) {
        Keyboard.close()
    }

    /**
     * An empty stocks list means initViewModel failed, so no views or fragments are set up.
     */
    override fun initBaseView() {
        super.initBaseView()
        if (stocks.isEmpty()) {
            return
        }
        mViewBinding.stockTitle.attachStock(stocks.getOrNull(position))
        // Stepping only applies to lists with more than one stock. position may briefly become -1
        // or size; toggleStock wraps it, so with 3 stocks 2 goes to 3 and then 0, and 0 goes to -1
        // and then 2.
        if (stocks.size > 1) {
            mViewBinding.stockTitle.setToggleConsumer { isNext ->
                position = if (isNext) position + 1 else position - 1
                toggleStock(position)
            }
        }
        initNoticeView()
        initBottomView()
        initFragments()
    }

    /**
     * Intent extras are read before super.onCreate so that stocks and position are ready for view
     * setup. A saved KEY_INDEX then overrides the intent's position.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val initialModel = initViewModel()
        if (null != savedInstanceState) {
            position = savedInstanceState.getInt("KEY_INDEX", 0)
        }
        super.onCreate(savedInstanceState)
        // When nothing usable came from the intent, the activity closes before any listener or bus
        // subscription exists.
        if (!initialModel) {
            finish()
            return
        }

        orientationListener = object : OrientationEventListener(this) {
            override fun onOrientationChanged(orientation: Int) {
                // 手机摆放的角度
                if (orientation == ORIENTATION_UNKNOWN) {
                    return  //手机平放时，检测不到有效的角度
                }
                // Angles from 46 to 135 and from 226 to 315 count as landscape. For example, 90 is
                // landscape and 30 is portrait.
                val to = if (orientation in 46..135 || orientation in 226..315) {
                    Configuration.ORIENTATION_LANDSCAPE
                } else {
                    Configuration.ORIENTATION_PORTRAIT
                }
                // True when a landscape reading is within 15 degrees of a multiple of 90. For 100,
                // 100 % 90 = 10, so it counts; for 120 the remainder is 30, so it does not.
                val accurateAim = to == Configuration.ORIENTATION_LANDSCAPE && (orientation % 90 !in 15..75)
                val reverseFlow = this@StockDetailActivity.orientation == Configuration.ORIENTATION_PORTRAIT && to == Configuration.ORIENTATION_LANDSCAPE

                // The callback fires once on each crossing from portrait into landscape, and again
                // for every near-square landscape reading after that.
                if (accurateAim || reverseFlow) {
                    YXLog.d(TAG, "竖屏切横屏:orientation=${orientation}")
                    orientationCallback(to, reverseFlow)
                }
                this@StockDetailActivity.orientation = to
            }
        }

        // Closes this screen only when a CloseSearchEvent names this class. The subscription is
        // disposed on DESTROY.
        SingleManager.getRxBus().toAutoLifecycleObservable(
            this,
            CloseSearchEvent::class.java,
            ActivityEvent.DESTROY
        ).observeOn(AndroidSchedulers.mainThread()).filter(SelfFinishFilter).subscribe {
            finish()
        }
        SingleManager.getRxBus()
            .toAutoLifecycleObservable(this, StockSwitchEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread()).subscribe(object : NextObserver<StockSwitchEvent>() {
                override fun onNext(event: StockSwitchEvent) {
                    super.onNext(event)
                    // The event is only stored here; onResume decides whether to switch.
                    pendingSwitchEvent = event
                }
            })
        SingleManager.getRxBus()
            .toAutoLifecycleObservable(this, RefreshQuotePermissionEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread()).subscribe(object :
                NextObserver<RefreshQuotePermissionEvent>() {
                override fun onNext(t: RefreshQuotePermissionEvent) {
                    super.onNext(t)
                    // Only the currently shown stock is checked, and only US stock options mark
                    // the screen for refresh.
                    if (stocks[position].isUSStockOpt) {
                        needRefresh = true
                    }
                }
            })
        // Each emitted date attaches the lazily built TimeShareView to this activity and passes it
        // the data.
        mTimeShareModel.timeShareDate.observe(this) { data ->
            mTimeShareView.apply {
                attachToActivity(this@StockDetailActivity)
                setDate(data)
            }
        }
    }

    private fun orientationCallback(to: Int, accurateAim: Boolean) {
        // Acts only for a landscape target that the current fragment allows.
        // jumpToLandscapeIfNeeded checks canShowLandscape again.
        if (fragment?.canShowLandscape() == true && to == Configuration.ORIENTATION_LANDSCAPE) {
            jumpToLandscapeIfNeeded()
        }
    }

    /**
     * Accepts two intent shapes: a "key_stocks" list with "key_position", or a single KEY_MARKET
     * and KEY_CODE pair. Returns false when no stock can be shown, and the caller then finishes.
     */
    private fun initViewModel(): Boolean {
        val tStocks = intent.getStringArrayListExtra("key_stocks")
        if (null != tStocks) {
            position = intent.getIntExtra("key_position", 0)
            // remove illegal stock
            stocks.clear()
            // mapNotNull drops every entry that Stock.newStock returns null for.
            stocks.addAll(tStocks.mapNotNull {
                Stock.newStock(it)
            })
            if (FeatureSwitch.isEnabled(Feature.NO_US_STOCK)) {
                // The target stock is found before filtering so its new index can be looked up.
                // With [US A, HK B, HK C] and position 1, target B ends up at index 0. If the
                // target itself was removed, indexOf gives -1 and max clamps it to 0.
                val target = stocks.getOrNull(position)
                ListUtil.removeWhere(stocks, NoUsStockFilter)
                position = max(if (null != target) stocks.indexOf(target) else 0, 0)
            }
            if (stocks.isEmpty()) {
                Tip.showPersistentToast(getString(R.string.market_data_coming_soon))
                return false
            }
        } else {
            // Returns false when either extra is missing or Stock.newStock rejects the pair.
            val bStock = Stock.newStock(
                intent?.getStringExtra("KEY_MARKET"),
                intent?.getStringExtra("KEY_CODE")
            ) ?: return false
            if (FeatureSwitch.isEnabled(Feature.NO_US_STOCK) && bStock.isUSStock) {
                Tip.showPersistentToast(getString(R.string.market_data_coming_soon))
                return false
            }
            stocks.clear()
            stocks.add(bStock)
        }
        // An intent position outside the list falls back to the first stock.
        if (position < 0 || position >= stocks.size) {
            position = 0
        }
        return true
    }

    /**
     * Builds a fresh fragment for the wrapped index and swaps it in. The title and bottom views
     * pick up its viewModel only when that fragment resumes.
     */
    private fun toggleStock(
        newPosition: Int,
        showLastStockHint: Boolean = true,
        dismissTimeShare: Boolean = true
    ) {
        // Any negative index wraps to the last stock; other indexes wrap by modulo.
        val lastPosition = if (newPosition < 0) stocks.size - 1
        else newPosition % stocks.size

        if (lastPosition in stocks.indices) {
            if (dismissTimeShare) {
                dismissTimeSharing()
            }
            position = lastPosition
            val s = stocks[lastPosition]
            val detailFragment = StockDetailFragment()
            // The target tab index (default -1) and the "option_param" bundle are passed through
            // unchanged from the launching intent.
            detailFragment.initialization(Bundle().apply {
                putString("KEY_MARKET", s.market)
                putString("KEY_CODE", s.code)
                putInt("KEY_INDEX", lastPosition)
                putInt("KEY_TARGET_TAB_INDEX", intent.getIntExtra("KEY_TARGET_TAB_INDEX", -1))
                putBundle("option_param", intent.getBundleExtra("option_param"))
            })
            // The swap runs synchronously and does not throw if state has already been saved.
            supportFragmentManager.beginTransaction()
                .replace(R.id.stock_fragment_container, detailFragment)
                .commitNowAllowingStateLoss()
            mViewBinding.stockTitle.flipperRestore()
            // The hint shows only when the last stock is reached in a list of more than one. With
            // 3 stocks, landing on index 2 shows it, including when wrapping back from 0.
            if (showLastStockHint && lastPosition > 0 && lastPosition == stocks.size - 1) {
                Tip.showErrorToastRes(R.string.switched_last_stock)
            }
        }
    }

    private fun initFragments() {
        // The false argument limits the callback to fragments of this manager, not nested child
        // fragments.
        supportFragmentManager.registerFragmentLifecycleCallbacks(object :
            FragmentManager.FragmentLifecycleCallbacks() {

            override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
                super.onFragmentResumed(fm, f)
                when (f) {
                    is StockDetailFragment ->  {
                        YXLog.d(
                            TAG,
                            "onStockDetailFragmentResumed=${f.viewModel?.stock}"
                        )
                        this@StockDetailActivity.fragment = f
                        viewModel = f.viewModel
                        bottomView?.updateViewModel(viewModel, this@StockDetailActivity.fragment?.greyType)
                        mViewBinding.stockTitle.updateViewModel(viewModel)
                    }
                }
            }

        }, false)
        // Shows the first stock without the last-stock hint and without touching the time-share
        // view.
        toggleStock(position, showLastStockHint = false, dismissTimeShare = false)
    }

    private fun initBottomView() {
        bottomBarViewStub = mViewBinding.root.findViewById(R.id.bar_bottom_view_stub)
        // The bottom view inflates only when setBottomViewVisibility first makes the stub visible.
        bottomBarViewStub.setOnInflateListener { _, inflated -> onBottomViewInflated(inflated) }
    }

    private fun onBottomViewInflated(inflated: View?) {
        // The stub's layout must inflate a StockBottomView, or this cast throws.
        bottomView = inflated as StockBottomView
        bottomView?.updateViewModel(viewModel, fragment?.greyType)
        bottomView?.let {
            // Observes greyMarketData of the viewModel held at inflation time. onDestroy removes
            // the observers from the viewModel held at that point.
            viewModel?.greyMarketData?.observe(this, it.greyMarketLiveData)
        }
    }

    private fun initNoticeView() {
        noticeViewStub = mViewBinding.root.findViewById(R.id.stock_notice_view_stub)
        noticeViewStub.setOnInflateListener { _, inflated -> onNoticeViewInflated(inflated) }
    }

    private fun onNoticeViewInflated(inflated: View?) {
        noticeBar = inflated as NotificationBar?
        noticeBar?.let {
            // Adds 12 dp of vertical margin to the bar.
            it.setVerticalMargin(DimenUtils.dp2px(12f))
        }
        noticeBar?.setOnMarqueeListener(NoticeClickListener(this))
    }

    override fun onNetStateChanged(isNetAvailable: Boolean) {
        if (isNetAvailable) {
            noticeBar?.dismissNetNotification()
        } else {
            // Making the stub visible inflates it the first time, and the inflate listener sets
            // noticeBar before the next line runs.
            noticeViewStub.visibility = View.VISIBLE
            noticeBar?.showNetNotification()
        }
    }

    override fun onBackPressed() {
        // The fragment gets first chance to consume Back.
        if (fragment?.handleBackPressed() == true) {
            return
        }
        super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        // The tilt listener starts 200 ms after resume, and onPause removes this pending start.
        mViewBinding.root.findViewById<FragmentContainerView>(R.id.stock_fragment_container).postDelayed(
            enableOrientationAction,
            200
        )
        pendingSwitchEvent?.run {
            val position = index
            // Switches only when the event's stockId matches the stock shown now but its index
            // differs. With stock X at 0 and an event of index 2 for X, the screen moves to index
            // 2.
            if (this@StockDetailActivity.position != position && TextUtils.equals(
                    stockId,
                    stocks[this@StockDetailActivity.position].id
                )
            ) {
                toggleStock(position, showLastStockHint = false)
            }
            pendingSwitchEvent = null
        }
        if (needRefresh) {
            needRefresh = false
            // Rebuilds the current stock's fragment after a permission change.
            toggleStock(position, showLastStockHint = false)
        }
    }

    override fun onPause() {
        super.onPause()
        mViewBinding.root.findViewById<FragmentContainerView>(R.id.stock_fragment_container).removeCallbacks(enableOrientationAction)
        // Turns off tilt detection while the screen is not in front.
        orientationListener.disable()
    }

    private val enableOrientationAction = Runnable { orientationListener.enable() }

    override fun onSaveInstanceState(outState: Bundle) {
        // Read back as position in onCreate.
        outState.putInt("KEY_INDEX", position)
        super.onSaveInstanceState(outState)
        YXLog.d(TAG, "onSaveInstanceState:outState=$outState")
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        YXLog.d(TAG, "onRestoreInstanceState:savedInstanceState=$savedInstanceState")
    }

    override fun onDestroy() {
        super.onDestroy()
        bottomView?.release()
        mViewBinding.stockTitle.release()
        // Drops the greyMarketData observers that onBottomViewInflated added for this activity.
        viewModel?.greyMarketData?.removeObservers(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val windowController = ViewCompat.getWindowInsetsController(mRootContentView)
        when (newConfig.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                YXLog.v(TAG, "onConfigurationChanged Portrait")
                // In portrait on API levels below 35, the root is padded by the status bar height
                // and the status bar is shown. In landscape the padding is removed and the status
                // bar is hidden.
                if (Build.VERSION.SDK_INT < 35) {
                    mRootContentView.setPadding(0, DimenUtils.getStatusBarHeight(this), 0, 0)
                }
                windowController?.show(WindowInsetsCompat.Type.statusBars())
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                YXLog.v(TAG, "onConfigurationChanged Landscape")
                mRootContentView.setPadding(0, 0, 0, 0)
                windowController?.hide(WindowInsetsCompat.Type.statusBars())
            }
        }
    }

    /**
     * Refreshes user info and quotes, bound to this activity's lifecycle, and then rebuilds the
     * current stock's fragment.
     */
    fun refreshQuotePermission(requestMarketPresentationOpened: Boolean) {
        UserUtil.refreshUserInfoAndQuote(
            this,
            requestMarketPresentationOpened,
            bindToLifecycle<Any>()
        ) {
            toggleStock(position, showLastStockHint = false)
        }
    }

    /**
     * Returns false if there is no fragment, the fragment refuses landscape, or the quote is in a
     * special status with landscape disabled. Otherwise it reads the system auto-rotate setting
     * and returns true.
     */
    private fun jumpToLandscapeIfNeeded(): Boolean {
        val currentFragment = fragment ?: return false
        if (!currentFragment.canShowLandscape()) {
            return false
        }
        val quoteInfo = currentFragment.quoteInfo

        if (MarketStatFormatter.isSpecialStatus(quoteInfo) &&
            MarketStatFormatter.isLandscapeDisabled(quoteInfo)
        ) {
            return false
        }

        var autoOn = false
        try {
            // Auto-rotate counts as on only when the setting equals 1.
            autoOn = 1 == Settings.System.getInt(
                contentResolver,
                Settings.System.ACCELEROMETER_ROTATION
            )
        } catch (e: Settings.SettingNotFoundException) {
            YXLog.e(TAG, e)
            orientationListener.disable()
            YXLog.d(TAG, "autoRotate:跳转横屏")
            // A missing setting still opens landscape, with every stock id and the current
            // position.
            StockQuoteLandActivity.startActivity(
                this@StockDetailActivity,
                stocks.map { it.id },
                position, false
            )
            return true
        } catch (e: Throwable) {
            // still switch to landscape before rethrowing
            orientationListener.disable()
            YXLog.d(TAG, "autoRotate:跳转横屏")
            StockQuoteLandActivity.startActivity(
                this@StockDetailActivity,
                stocks.map { it.id },
                position, false
            )
            // Other errors open landscape first and then propagate.
            throw e
        }
        if (autoOn) {
            orientationListener.disable()
            YXLog.d(TAG, "autoRotate:跳转横屏")
            StockQuoteLandActivity.startActivity(
                this@StockDetailActivity,
                stocks.map { it.id },
                position, false
            )
            return true
        }
        // Auto-rotate off: nothing is launched, but the result is still true.
        return true
    }

    fun setNoticeData(data: List<NotificationBar.MarqueeItem>?) {
        // With no items, the marquee is dismissed, which has no effect if the bar was never
        // inflated. Otherwise the stub is made visible, which inflates it, before the data is set.
        if (data.isNullOrEmpty()) {
            noticeBar?.dismissMarqueeNotification()
        } else {
            noticeViewStub.visibility = View.VISIBLE
            noticeBar?.setMarqueeDataList(data)
            noticeBar?.showMarqueeNotification()
        }
    }

    fun getHistoryStack(): StackHolder {
        return historyStack
    }

    /**
     * Uses the same keys that initViewModel reads, plus a grey type that defaults to 1 when no
     * fragment has resumed.
     */
    fun getIntentExtras(): Bundle {
        return Bundle().apply {
            putStringArrayList("key_stocks", ArrayList(stocks.mapNotNull {it.id}))
            putInt("key_position", position)
            putInt("key_grey_type", fragment?.greyType ?: 1)
        }
    }

    fun dismissTimeSharing() {
        // Calling this creates the lazy TimeShareView if it does not exist yet.
        if (mTimeShareView.isShown) {
            mTimeShareView.dismiss()
        }
    }

    fun setBottomViewVisibility(visible: Boolean) {
        // The first VISIBLE inflates the stub. After that, ViewStub passes visibility changes on
        // to the inflated view.
        bottomBarViewStub.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun getStockTitle(): StockTitleView {
        return mViewBinding.stockTitle
    }

    fun snapshot(): Bitmap? {
        // Captures subModeLayout. If the bottom view's capture is null, that image is returned
        // alone; otherwise the two are stacked vertically.
        val tools = SingleManager.getSnapshotTools()
        val top = tools.snapshot(mViewBinding.subModeLayout)
        val bot = tools.snapshot(bottomView) ?: return top
        return tools.concatBitmapVertical(top, bot)
    }

    /**
     * Predicate for ListUtil.removeWhere that selects US stocks for removal.
     */
    private object NoUsStockFilter : (Stock) -> Boolean {
        override fun invoke(s: Stock): Boolean = s.isUSStock
    }

    private object SelfFinishFilter : Predicate<CloseSearchEvent> {
        override fun test(t: CloseSearchEvent): Boolean {
            return StockDetailActivity::class.java.name == t.className
        }
    }

    /**
     * A type 3 click refreshes quote permission. Closing a type 1 notice turns noticeEnabled off
     * for the process. Closing a type 2 notice saves the viewModel's tempStock id through
     * QuotePreferences.setUsExpireStock. Other types are ignored.
     */
    private class NoticeClickListener(private val activity: StockDetailActivity) :
        NotificationBar.OnMarqueeListener<NotificationBar.MarqueeItem> {
        override fun onClick(data: NotificationBar.MarqueeItem?, id: Int) {
            when (data?.type) {
                3 -> {
                    activity.refreshQuotePermission(true)
                }
            }

        }

        override fun onClose(data: NotificationBar.MarqueeItem?, id: Int) {
            if (data?.type == 1) {
                noticeEnabled = false
            }
            if (data?.type == 2) {
                val stocks = activity.viewModel ?: return
                stocks.tempStock?.run {
                    QuotePreferences.setUsExpireStock(getId())
                }
            }
        }
    }

    companion object {

        /**
         * Kept in the companion, so it is shared by every instance and lasts for the life of the
         * process.
         */
        var noticeEnabled: Boolean = true

        @JvmStatic
        fun startActivity(context: Context, id: SecuID?) {
            // A null id launches nothing.
            if (id != null) {
                startActivity(context, id.market, id.code)
            }
        }

        @JvmStatic
        fun startActivity(context: Context, market: String, code: String) {
            // Crypto markets open CryptoDetailActivity instead. FLAG_ACTIVITY_NEW_TASK lets a
            // context that is not an activity start the screen.
            if (StockUtils.isCryptosMarket(market)) {
                CryptoDetailActivity.startActivity(context, market, code)
                return
            }
            val intent = Intent(context, StockDetailActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("KEY_MARKET", market)
            intent.putExtra("KEY_CODE", code)
            context.startActivity(intent)
        }

        @JvmStatic
        fun startActivity(context: Context, stocks: List<String>, position: Int) {
            val intent = Intent(context, StockDetailActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putStringArrayListExtra("key_stocks", ArrayList(stocks))
            intent.putExtra("key_position", position)
            context.startActivity(intent)
        }
    }
}
