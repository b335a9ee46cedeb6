/*
 * Shows a scrollable quote page for one stock by wiring views from its binding to the shared
 * viewModel and reacting to pageModelLiveData. Three ViewStubs inflate lazily, and their inflate
 * listeners, registered in initBaseView, store the inflated views in nullable fields that later
 * steps check with safe calls. Each PageModel emission decides which broker view shows, the tick
 * delay row, the cash flow child fragment and the analyze fragment. Quote observers are attached
 * in onResume and removed in onPause, the scroll offset gates pull-to-refresh through
 * refreshEnabledLiveData, and Rx bus events refresh sub-views or update grades on the main thread.
 */
package com.fentalor.stock.module.quote.stockquote.port.fragment

import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.TextView
import androidx.lifecycle.Observer
import com.fentalor.stock.R
import com.fentalor.stock.databinding.FragmentTraditionalQuoteBinding
import com.fentalor.stock.module.quote.stockquote.StockCashFlowFragment
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity
import com.fentalor.stock.module.quote.stockquote.views.ObservableScrollView
import com.fentalor.stock.module.quote.view.stockdetail.StockBrokerBmpView
import com.fentalor.stock.module.quote.view.stockdetail.StockBrokerTraditionalView
import com.fentalor.stock.module.quote.view.stockdetail.StockExtraPankouTraditionalView
import com.fentalor.stock.module.quote.view.stockdetail.StockTickTraditionalView
import com.fentalor.stock.module.user.LoginActivity
import com.fentalor.stock.utils.DimenUtils
import com.fentalor.stock.utils.MarketUtils
import com.fentalor.stock.utils.ResourceUtils
import com.fentalor.stock.utils.tip.Tip
import com.yx.basic.common.SingleManager
import com.yx.basic.common.feature.Feature
import com.yx.basic.common.rx.NextObserver
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import market.MarketStatFormatter
import com.trello.rxlifecycle4.android.FragmentEvent
import oft.GradeUpdateEvent
import oft.StockDetailRefreshEvent
import ui.warning.PageModel
import feature.FeatureSwitch

class StockTraditionalQuoteFragment : BaseQuoteFragment<FragmentTraditionalQuoteBinding>() {

    /**
     * These view fields stay null until their stub inflates, so every use goes through a safe call
     * or a null check.
     */
    private var brokerBmpView: StockBrokerBmpView? = null

    private var tickView: StockTickTraditionalView? = null

    private var extraPankouView: StockExtraPankouTraditionalView? = null

    private var brokerView: StockBrokerTraditionalView? = null

    /**
     * Last vertical offset reported by the scroll listener, read by notifyRefreshEnableChanged.
     */
    private var scrollY = 0

    /**
     * Set on totalFeeText in onResume and cleared in onPause, so offsets are tracked only while
     * the fragment is resumed.
     */
    private val scrollListener = object : ObservableScrollView.OnScrollListener {
        override fun onScrollChanged(
            scrollView: ObservableScrollView,
            isTouching: Boolean,
            x: Int,
            y: Int,
            oldX: Int,
            oldY: Int
        ) {
            // The offset must be stored before notifying, because notifyRefreshEnableChanged reads
            // this field; for example y = 40 disables refresh and y = 0 enables it again.
            scrollY = y
            notifyRefreshEnableChanged()
            // Forward the scroll to the detail activity's title bar
            val it = mActivity
            // Only a StockDetailActivity host gets the scroll forwarded to its title; any other
            // host skips this step.
            if (it is StockDetailActivity) {
                it.getStockTitle().scrollListener.onScrollChange(scrollView, x, y, oldX, oldY)
            }
        }

        override fun onScrollStopped(scrollView: ObservableScrollView, type: Int) {
            // noop
        }
    }

    private fun notifyRefreshEnableChanged() {
        // Pull-to-refresh stays enabled only while the scroll offset is zero.
        viewModel.refreshEnabledLiveData.value = scrollY <= 0
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_traditional_quote
    }

    /**
     * The inflate listeners must be registered here, before a page model first makes a stub
     * visible, because a stub inflates once and a missed callback would leave its field null.
     */
    override fun initBaseView(rootView: View) {
        super.initBaseView(rootView)
        bindRefreshClick()
        initPankouView()
        initChartView()
        initIndexView()
        initDealView()
        initBrokerView()
        initBrokerBmpView()
        initBrokerBmpStub()

        // StockDetailRefreshEvent events trigger a refresh on the main thread, bound to this fragment up
        // to its PAUSE event.
        SingleManager.getRxBus().toAutoLifecycleObservable(
            this,
            StockDetailRefreshEvent::class.java,
            FragmentEvent.PAUSE
        ).observeOn(AndroidSchedulers.mainThread()).subscribe {
            onRefresh()
        }
    }

    private fun bindRefreshClick() {
        // Tapping the refresh icon only clears delayInfoLiveData; it does not reload quotes here.
        mViewBinding!!.stockCodeText.quoteRefreshView.setOnClickListener { v ->
            onRefreshClick(
                v
            )
        }
    }

    private fun initPankouView() {
        mViewBinding!!.internationalSubView.setViewModel(viewModel)
    }

    private fun initChartView() {
        mViewBinding!!.chartView.setViewModel(viewModel)
        viewLifecycleOwner.lifecycle.addObserver(mViewBinding!!.chartView)
    }

    /**
     * Without MARKET_HK_INDEX the index view is hidden and is never added as a lifecycle observer.
     */
    private fun initIndexView() {
        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.MARKET_HK_INDEX)) {
            viewLifecycleOwner.lifecycle.addObserver(mViewBinding!!.indexView)
        } else {
            mViewBinding!!.indexView.visibility = View.GONE
        }
    }

    private fun initDealView() {
        mViewBinding!!.subAmountKeyText.setViewModel(viewModel)
    }

    private fun initBrokerView() {
        // subscribeMoneyText is the stub whose inflated view becomes brokerView; it inflates when
        // updateBrokerViews makes it visible.
        mViewBinding?.subscribeMoneyText?.setOnInflateListener { stub: ViewStub?, inflated: View ->
            onBrokerViewInflated(
                stub,
                inflated
            )
        }
    }

    private fun initBrokerBmpView() {
        mViewBinding?.brokerBmpStub?.setOnInflateListener { stub: ViewStub?, inflated: View ->
            onBrokerBmpInflated(
                stub,
                inflated
            )
        }
    }

    /**
     * Registers on originalChargeText, the stub whose inflated view becomes tickView.
     */
    private fun initBrokerBmpStub() {
        mViewBinding?.originalChargeText?.setOnInflateListener { stub: ViewStub?, inflated: View ->
            onTickInflated(
                stub,
                inflated
            )
        }
    }

    /**
     * A user who is not logged in only gets the login screen; the quotes page opens on a later tap
     * after login.
     */
    private fun onOpenAccountClick() {
        if (!SingleManager.getUserInfo().isLogin()) {
            LoginActivity.start(mActivity)
            return
        }

        MarketUtils.openMarketQuotes(mActivity, "hk")
    }

    /**
     * Once analyzeFragment is set, later page models leave it alone. US stock options get
     * OptionAnalyzeFragment and other stocks get AnalyzeFragment.
     */
    private fun showAnalyzeView(pageModel: PageModel) {
        if (analyzeFragment != null) {
            return
        }

        if (pageModel.showAnalyze()) {
            analyzeFragment = if (viewModel.getStock().isUSStockOpt()) {
                OptionAnalyzeFragment()
            } else AnalyzeFragment()
            // commitNowAllowingStateLoss runs the transaction synchronously and does not throw if
            // state was already saved.
            childFragmentManager.beginTransaction()
                .replace(R.id.fragment_container_analyze, analyzeFragment!!)
                .commitNowAllowingStateLoss()
        }
    }

    private fun updateCashFlow(pageModel: PageModel) {
        mViewBinding?.modeRadioGroup?.visibility =
            if (pageModel.showCashFlow()) View.VISIBLE else View.GONE
        // The TAG_CASH tag finds a fragment added by an earlier call, so repeated page models show
        // that one again instead of adding another.
        var cashFlow = childFragmentManager.findFragmentByTag("TAG_CASH")
        if (pageModel.showCashFlow()) {
            if (cashFlow == null) {
                cashFlow = StockCashFlowFragment()

                childFragmentManager.beginTransaction()
                    .replace(R.id.container_cash_flow, cashFlow, "TAG_CASH")
                    .commitNowAllowingStateLoss()
            } else {
                childFragmentManager.beginTransaction().show(cashFlow)
                    .commitNowAllowingStateLoss()
            }
        } else if (!pageModel.showCashFlow() && cashFlow != null) {
            childFragmentManager.beginTransaction().remove(cashFlow).commitNowAllowingStateLoss()
        }
    }

    private val pageModelObserver: Observer<PageModel> = Observer { pageModel ->
        onPageModelChanged(
            pageModel
        )
    }

    /**
     * Runs on each page model emission. Each step leaves an uninflated view untouched through its
     * safe calls.
     */
    private fun onPageModelChanged(pageModel: PageModel) {
        updateBrokerViews(pageModel)
        updateTickDelay(pageModel)
        updateCashFlow(pageModel)
        showAnalyzeView(pageModel)
    }

    private fun updateBrokerViews(pageModel: PageModel) {
        // Shown brokers use the traditional view and hide the bitmap one. Otherwise the bitmap
        // stub is used only when STOCK_BROKER_HOLD is enabled, and with neither case nothing
        // changes.
        if (pageModel.showBroker()) {
            mViewBinding?.subscribeMoneyText?.visibility = View.VISIBLE
            // Setting a ViewStub visible inflates it synchronously, so on the first emission
            // brokerView is already assigned when this line runs.
            brokerView?.apply {
                viewModel.quoteInfo(stockCode).observe(viewLifecycleOwner, quoteInfoObserver)
            }
            brokerBmpView?.visibility = View.GONE
        } else if (FeatureSwitch.isEnabled(Feature.STOCK_BROKER_HOLD)) {
            mViewBinding?.brokerBmpStub?.visibility = View.VISIBLE
            brokerBmpView?.apply {
                viewModel.quoteInfo(stockCode).observe(viewLifecycleOwner, quoteInfoObserver)
            }
            brokerView?.visibility = View.GONE
        }
    }

    /**
     * The tick stub is always made visible. The delay row inside it is hidden for delayed quotes
     * and shown otherwise.
     */
    private fun updateTickDelay(pageModel: PageModel) {
        mViewBinding?.originalChargeText?.visibility = View.VISIBLE
        tickView?.apply {
            viewModel.quoteSourceLiveData.observe(viewLifecycleOwner, quoteInfoObserver)
        }
        if (pageModel.isDelayed()) {
            tickView?.findViewById<View>(R.id.layout_tick_detail_delay)?.visibility = View.GONE
        } else {
            tickView?.findViewById<View>(R.id.layout_tick_detail_delay)?.visibility = View.VISIBLE
        }
    }

    private fun onRefresh() {
        // Sets the tick view's market status to null and marks the bitmap broker view and
        // subAmountKeyText as needing a new request.
        tickView?.setMarketStatus(null)
        brokerBmpView?.setNeedRequest(true)
        mViewBinding!!.subAmountKeyText.setNeedRequest(true)
    }

    private fun onRefreshClick(v: View?) {
        viewModel.delayInfoLiveData.value = null
    }

    private fun showDelayInfoDialog(v: View?) {
        // The confirm button goes to onOpenAccountClick, and the cancel button goes to
        // onCancelDelayInfo.
        Tip.showCenteredMessageDialog(
            requireActivity(),
            ResourceUtils.getString(R.string.bmp_delay_quote_info),
            ResourceUtils.getString(R.string.to_know),
            { onOpenAccountClick() },
            ResourceUtils.getString(R.string.cancel),
            { onCancelDelayInfo() })
    }

    private fun onCancelDelayInfo() {
    }

    private fun onBrokerBmpInflated(stub: ViewStub?, inflated: View) {
        // The cast throws ClassCastException if the stub's layout inflates another type.
        brokerBmpView = inflated as StockBrokerBmpView
    }

    private fun onBrokerViewInflated(stub: ViewStub?, inflated: View) {
        brokerView = inflated as StockBrokerTraditionalView
    }

    private fun onTickInflated(stub: ViewStub?, inflated: View) {
        // tickView observes the view lifecycle from here on. The page model may still be null, and
        // then isDelay is false and the delay row is shown.
        tickView = inflated as StockTickTraditionalView
        viewLifecycleOwner.lifecycle.addObserver(tickView!!)
        tickView?.setViewModel(viewModel)
        var isDelay: Boolean = viewModel.pageModelLiveData.value?.isDelayed() == true
        if (isDelay) {
            tickView?.findViewById<View>(R.id.layout_tick_detail_delay)?.visibility =
                View.GONE
        } else {
            val layoutDelay = tickView?.findViewById<View>(R.id.layout_tick_detail_delay)
            if (layoutDelay != null) {
                layoutDelay.visibility = View.VISIBLE
                val more = layoutDelay.findViewById<TextView>(R.id.text_tick_record_more)
                // Assigning flags replaces every paint flag with underline alone.
                more.paint.flags = Paint.UNDERLINE_TEXT_FLAG
                more.text = ResourceUtils.getString(R.string.get_more_about)
                more.setOnClickListener { v -> showDelayInfoDialog(v) }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Grade updates from the bus are passed to internationalSubView on the main thread.
        SingleManager.getRxBus().toAutoLifecycleObservable(
            this,
            GradeUpdateEvent::class.java
        ).observeOn(
            AndroidSchedulers.mainThread()
        ).subscribe(object : NextObserver<GradeUpdateEvent>() {
            override fun onNext(t: GradeUpdateEvent) {
                super.onNext(t)
                mViewBinding!!.internationalSubView.updateGrade(t.grade)
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.levelLiveData
        viewModel.loadQuoteInfo()
        // The observer is tied to viewLifecycleOwner, so it stops with the view, and a re-created
        // view registers it again.
        viewModel.pageModelLiveData.observe(viewLifecycleOwner, pageModelObserver)
    }

    override fun onPause() {
        super.onPause()
        // Clearing the listener stops offset tracking and title forwarding while paused.
        mViewBinding?.totalFeeText?.setOnScrollListener(null)
        mViewBinding?.apply {
            // removeObservers for viewLifecycleOwner drops every quote and source observer added
            // in onResume or updateBrokerViews, so the next onResume can add them again without
            // duplicates.
            viewModel.quoteInfo(stockCode).removeObservers(viewLifecycleOwner)
            viewModel.quoteSourceLiveData.removeObservers(viewLifecycleOwner)
        }
    }

    override fun onResume() {
        super.onResume()
        // With no binding, nothing is attached on this resume.
        if (mViewBinding == null) {
            return
        }
        mViewBinding!!.totalFeeText.setOnScrollListener(scrollListener)

        viewModel.quoteInfo(stockCode).run {
            observe(viewLifecycleOwner, mViewBinding!!.stockCodeText.quoteInfoObserver)
            observe(viewLifecycleOwner, mViewBinding!!.internationalSubView.quoteInfoObserver)
            observe(viewLifecycleOwner, mViewBinding!!.chartView.quoteInfoObserver)
            observe(viewLifecycleOwner, mViewBinding!!.subAmountKeyText.quoteInfoObserver)
            // Resize the header view depending on the quote's market
            observe(viewLifecycleOwner) {
                // Special markets get a 215 dp header and all others get 120 dp.
                val height = if (MarketStatFormatter.isSpecialMarket(it)) {
                    DimenUtils.dp(215f)
                } else {
                    DimenUtils.dp(120f)
                }
                val textView = mViewBinding!!.stockNameText
                // layoutParams is reassigned only when the height differs, so a relayout happens
                // only on a change; for example, moving from a normal to a special market changes
                // the height once, from 120 dp to 215 dp.
                if (textView.layoutParams.height != height) {
                    textView.layoutParams.height = height
                    textView.layoutParams = textView.layoutParams
                }
            }
        }

        viewModel.quoteSourceLiveData.apply {
            // The tick view is re-observed only if it has already inflated and has a
            // quoteInfoObserver.
            tickView?.apply {
                quoteInfoObserver?.apply {
                    observe(viewLifecycleOwner, this)
                }
            }
        }

        brokerView?.apply {
            // Only a visible broker view subscribes again, so a hidden one stays detached after
            // the removal in onPause.
            if (visibility == View.VISIBLE) {
                viewModel.quoteInfo(stockCode)
                    .observe(viewLifecycleOwner, quoteInfoObserver)
            }
        }

        brokerBmpView?.apply {
            if (visibility == View.VISIBLE) {
                viewModel.quoteInfo(stockCode)
                    .observe(viewLifecycleOwner, quoteInfoObserver)
            }
        }

        extraPankouView?.apply {
            if (visibility == View.VISIBLE) {
                viewModel.quoteInfo(stockCode)
                    .observe(viewLifecycleOwner, quoteInfoObserver)
            }
        }

        // Runs after every observer is attached again, so the refreshed level reaches the resumed
        // views.
        viewModel.refreshQuoteLevel()
    }

    companion object {
        /**
         * Takes no arguments and sets no bundle on the fragment.
         */
        fun create(): StockTraditionalQuoteFragment {
            return StockTraditionalQuoteFragment()
        }
    }
}
