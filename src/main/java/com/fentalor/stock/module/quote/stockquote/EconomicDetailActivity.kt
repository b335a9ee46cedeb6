/*
 * Shows one stock's broker holding history as a chart and a list, with prev/next buttons that step
 * through the broker list passed in at launch. start packs the stock, broker index and list into
 * the intent, and initBaseView reads them back, wires the view model and requests the first
 * history page. The view model's LiveData drives the screen: quote info fills the price texts,
 * each history response feeds both the chart adapter and the list adapter, and an integer load
 * state selects the loading, success, error or empty view. Later pages are requested from either
 * chart scrolling or list pull-up. The quote subscription runs between onResume and onPause.
 */
package com.fentalor.stock.module.quote.stockquote

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import chart.KLineAdapter
import com.fentalor.stock.R
import com.fentalor.stock.databinding.ActivityEconomicDetailBinding
import com.fentalor.stock.module.quote.stockquote.adapter.EconomicHoldAdapter
import com.fentalor.stock.module.quote.stockquote.api.response.EconomicHistoryResponse
import com.fentalor.stock.module.quote.view.PullUpListener
import com.fentalor.stock.module.quote.view.economic.CrossData
import com.fentalor.stock.module.quote.view.economic.EconomicView
import com.fentalor.stock.utils.ResourceUtils
import com.yx.basic.base.BaseBindActivity
import com.yx.basic.utils.DateUtil
import com.yx.basic.utils.UIUtil
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.model.quote.QuoteInfo
import config.FeatureFlags
import broker.BrokerManager
import market.ColorUtils

class EconomicDetailActivity : BaseBindActivity<ActivityEconomicDetailBinding>() {

    /**
     * Assigned in setupViewModel. The bind and setup methods below read it, so setupViewModel has
     * to run before them.
     */
    lateinit var viewModel: EconomicDetailViewModel
    /**
     * Created in setupChart around the chart view, and given every history response in
     * bindHistory.
     */
    private lateinit var chartAdapter: KLineAdapter
    lateinit var adapter: EconomicHoldAdapter


    companion object {
        @JvmStatic
        fun start(context: Context, stock: Stock?, position: Int,list:ArrayList<Parcelable>) {
            // A null stock returns quietly without launching. The three extra keys must match the
            // ones initBaseView reads.
            if (stock == null) return

            val intent = Intent(context, EconomicDetailActivity::class.java)
            intent.putExtra("key_stock", stock)
            intent.putExtra("KEY_BROKER_INDEX", position)
            intent.putParcelableArrayListExtra("KEY_ECONOMIC_LIST",list)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_economic_detail

    override fun initBaseView() {
        super.initBaseView()

        val stock = intent.getParcelableExtra<Stock>("key_stock")
        val brokerPosition = intent.getIntExtra("KEY_BROKER_INDEX", 0)
        val economicList = intent.getParcelableArrayListExtra<Parcelable>("KEY_ECONOMIC_LIST")

        // Without a stock the screen has nothing to show, so it closes before any view model
        // setup.
        if (stock == null) {
            finish()
            return
        }

        // Order matters here: bindClickListeners calls updateButtons, which reads the current
        // broker from the view model initialised just before.
        setupViewModel(stock, brokerPosition, economicList!!)
        bindStockInfo()
        bindClickListeners()
        setupChart()
        setupRecyclerView()


        // A reload clears the chart's data first, then asks for the first page again (false), so
        // old points are not kept next to the fresh ones.
        mViewBinding.totalFeeText.setOnReloadListener {
            mViewBinding.publicRadio.clearData()
            viewModel.loadHistory(false)
        }
        viewModel.loadHistory(false)
    }

    private fun setupViewModel(stock: Stock, brokerPosition: Int, economicList: List<Parcelable>) {
        viewModel = ViewModelProvider(this).get(EconomicDetailViewModel::class.java)
        viewModel.apply {
            initData(stock, brokerPosition, economicList)

            // The activity is the lifecycle owner, so these observers stop delivering once it is
            // destroyed.
            quoteInfoLiveData.observe(this@EconomicDetailActivity) { quoteInfo: QuoteInfo ->
                updateQuoteInfo(quoteInfo)
            }
            historyData().observe(this@EconomicDetailActivity) { item: EconomicHistoryResponse? ->
                bindHistory(item)
            }

            loadState().observe(this@EconomicDetailActivity) { state: Int? ->
                showViewState(state)
            }
        }
    }

    private fun setupChart() {
        mViewBinding.publicRadio.clear()
        chartAdapter = KLineAdapter(mViewBinding.publicRadio)
        mViewBinding.publicRadio.setStock(viewModel.getStock())
        mViewBinding.publicRadio.setAutoHideCrossLine(true)
        mViewBinding.publicRadio.setHardwareAccelerationEnabled(false)
        mViewBinding.publicRadio.setTextHeight(UIUtil.dip2px(20f))
        mViewBinding.publicRadio.setOnKLineListener(object :
           EconomicView.KLineListener {
            override fun onScrolled(
                startIndex: Int,
                totalCount: Int,
                startX: Int,
                isRightDirection: Boolean
            ) {
                // Load more history when scrolled close to the oldest loaded point
                if (startIndex <= 20) {
                    // Paging is guarded twice: the last response must report more data, and the
                    // state must be 1 (success). For example, startIndex 15 with isHasMore true
                    // and state 1 loads the next page, while state 0 (loading) skips it, so
                    // scrolling cannot stack requests.
                    val response = viewModel.historyData().value
                    if (response?.isHasMore == true && viewModel.loadState().value == 1) {
                        viewModel.loadHistory(true)
                    }
                }
            }

            override fun onCrossDataChanged(
                mainIndex: Int,
                mainData: CrossData?,
                lineData: CrossData?,
                isShowLeft: Boolean
            ) {
                // A null main point hides the floating detail panel.
                if (mainData == null) {
                    mViewBinding.internationalRadio.visibility = View.GONE
                } else {
                    val params =
                        mViewBinding.internationalRadio.layoutParams as ConstraintLayout.LayoutParams
                    // Only one horizontal anchor is kept. When isShowLeft is true the panel's end
                    // is tied to the chart's end, otherwise its start is tied to the chart's
                    // start. Unsetting the other constraint keeps an earlier anchor from
                    // stretching the panel across.
                    if (isShowLeft) {
                        params.startToStart = ConstraintLayout.LayoutParams.UNSET
                        params.endToEnd = mViewBinding.publicRadio.id
                    } else {
                        params.endToEnd = ConstraintLayout.LayoutParams.UNSET
                        params.startToStart = mViewBinding.publicRadio.id
                    }
                    // The params object is assigned back so the layout picks up the changed
                    // constraints.
                    mViewBinding.internationalRadio.layoutParams = params
                    mViewBinding.internationalRadio.visibility = View.VISIBLE
                    mViewBinding.internationalRadio.setCrossData(mainData)
                }
            }
        })
    }

    private fun setupRecyclerView() {
        mViewBinding.subscribeNowText.layoutManager = LinearLayoutManager(this)
        adapter = EconomicHoldAdapter(this)
        mViewBinding.subscribeNowText.adapter = adapter
        // Uses the same has-more and state-1 guard as the chart scroll listener, so either trigger
        // leads to one paging call.
        mViewBinding.subscribeNowText.addOnScrollListener(object : PullUpListener() {
            override fun onLoadMore() {
                val response = viewModel.historyData().value
                if (response?.isHasMore == true && viewModel.loadState().value == 1) {
                    viewModel.loadHistory(true)
                }
            }
        })
    }

    private fun bindClickListeners() {
        updateButtons()
        mViewBinding.subModeLayout.setOnClickListener { onPrevClick(it) }
        mViewBinding.banner.setOnClickListener { onNextClick(it) }
    }

    private fun bindStockInfo() {
        mViewBinding.tipsContainer.text = viewModel.getStock().name
        mViewBinding.tipsText.text =
            "${viewModel.getStock().code}.${viewModel.getStock().market.uppercase()}"
    }

    private fun resetChart() {
        mViewBinding.publicRadio.clear()
        mViewBinding.publicRadio.setStock(viewModel.getStock())
    }

    private fun onPrevClick(view: View) = changeStock(false)
    private fun onNextClick(view: View) = changeStock(true)

    /**
     * Shows the broker's name, or a default string when the lookup is empty. It then resets both
     * arrows to enabled and marks the edges. With 3 brokers, index 0 dims prev and index 2 dims
     * next. With 1 broker, both are dimmed.
     */
    private fun updateButtons() {
        var brokerInfo = BrokerManager.getInstance().getBrokerById(viewModel.currentBroker().brokerCode)
        if (brokerInfo.isNullOrEmpty()) brokerInfo = ResourceUtils.getString(R.string.stock_value_default)
        mViewBinding.stockCodeText.text = brokerInfo
        mViewBinding.subModeLayout.setImageResource(R.drawable.arrow_pre_enable)
        mViewBinding.banner.setImageResource(R.drawable.arrow_next_enable)

        // The flag chooses the styling. When it is on, the arrows swap to disabled drawables. When
        // it is off, both arrows are tinted white and the edge arrow gets the secondary text
        // colour.
        if (FeatureFlags.getInstance().isEnabled()) {
            if (viewModel.brokerIndex() == 0) mViewBinding.subModeLayout.setImageResource(R.drawable.arrow_pre_disable)
            if (viewModel.brokerIndex() == viewModel.brokerList().size - 1) mViewBinding.banner.setImageResource(R.drawable.arrow_next_disable)
        } else {
            mViewBinding.subModeLayout.imageTintList = ResourceUtils.getColorStateList(this, R.color.white)
            mViewBinding.banner.imageTintList = ResourceUtils.getColorStateList(this, R.color.white)
            if (viewModel.brokerIndex() == 0) mViewBinding.subModeLayout.imageTintList =
                ResourceUtils.getColorStateList(this, R.color.textColorSecond_light)
            if (viewModel.brokerIndex() == viewModel.brokerList().size - 1) mViewBinding.banner.imageTintList =
                ResourceUtils.getColorStateList(this, R.color.textColorSecond_light)
        }
    }

    /**
     * Nothing happens unless switchBroker reports a change. After a switch, the page time is reset
     * to 0 before the non-paging load, so history starts again for the new broker instead of
     * continuing the old one's paging.
     */
    private fun changeStock(next: Boolean) {
        if (viewModel.switchBroker(next)) {
            updateButtons()
            resetChart()
            viewModel.setPageTime(0L)
            viewModel.loadHistory(false)
        }
    }

    private fun updateQuoteInfo(quoteInfo: QuoteInfo) {
        mViewBinding.availableValueText.text = ColorUtils.getPriceText(quoteInfo)
        mViewBinding.availableValueText.setTextColor(ColorUtils.getPriceColor(quoteInfo))
        mViewBinding.goRechargeText.text = ColorUtils.getChangeText(quoteInfo)
        mViewBinding.goRechargeText.setTextColor(ColorUtils.getChangeColor(quoteInfo))
        mViewBinding.availLayout.text = ColorUtils.getChangeRateText(quoteInfo)
        mViewBinding.availLayout.setTextColor(ColorUtils.getChangeColor(quoteInfo))
    }

    private fun bindHistory(response: EconomicHistoryResponse?) {
        response ?: return
        // The view model's update time is printed as a string in the yyyyMMddHHmmssSSS pattern and
        // cut down to a year-month-day label.
        val time = DateUtil.changeDateFormat(viewModel.updateTime().toString(), "yyyyMMddHHmmssSSS", "yyyy-MM-dd")
        mViewBinding.stockNameText.text = String.format(ResourceUtils.getString(R.string.broker_percent_update_tip), time)
        chartAdapter.setData(response)
        // The list shows the view model's hold list rather than the response itself, so it follows
        // whatever the view model has accumulated across pages.
        adapter.setDataList(viewModel.holdList())
    }

    /**
     * States are 0 loading, 1 success, 2 error and 3 empty. A null or any other value leaves the
     * current view unchanged.
     */
    private fun showViewState(state: Int?) {
        when (state) {
            0 -> mViewBinding.totalFeeText.showLoadingView()
            1 -> mViewBinding.totalFeeText.showSuccessView()
            2 -> mViewBinding.totalFeeText.showErrorView()
            3 -> mViewBinding.totalFeeText.showEmptyView()
        }
    }

    /**
     * Quote pushes and periodic refresh stop while the screen is not in the foreground. onResume
     * subscribes again, but it does not restart the refresh.
     */
    override fun onPause() {
        super.onPause()
        viewModel.unsubscribeQuote()
        viewModel.stopRefresh()
    }

    override fun onResume() {
        super.onResume()
        viewModel.subscribeQuote()
    }
}
