/*
 * Shows sector quotes for one market either as a heat map or as a ranking list, with tabs to
 * switch between the two and a row of market tabs. The Launcher puts TYPE, MARKET and PLATE_CODE
 * extras in the intent, and onCreate reads them to preselect a market tab and then clicks the
 * matching view tab. Which tabs are selected lives only in each view's isSelected flag, and
 * refreshTabs, refreshContent and currentMarket read those flags back. The heat map subscribes to
 * a rank stream and turns its quotes into HeatMapView items, while the ranking list is a fragment
 * placed in container_rank.
 */
package com.fentalor.stock.module.quote.market

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.fentalor.stock.R
import com.fentalor.stock.databinding.ActivityHotPlateRankContainerBinding
import com.fentalor.stock.module.quote.HeatMapFilterBottomSheetDialog
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity
import com.fentalor.stock.module.quote.view.HeatMapView
import com.fentalor.stock.utils.ResourceUtils
import com.fentalor.stock.utils.TextHelper
import com.yx.basic.base.BaseBindActivity
import com.yx.basic.common.SingleManager
import com.yx.basic.common.feature.Feature
import com.yx.basic.model.quote.QuoteModelHelper
import com.yx.basic.model.setting.GlobalSettingManager
import com.yx.quote.domainmodel.manager.QuoteManager
import com.yx.quote.domainmodel.model.quote.QuoteInfo
import com.yx.quote.domainmodel.model.quote.data.secu.SectorData
import com.yx.quote.domainmodel.stream.MultipleRankStream
import com.yx.quote.domainmodel.stream.bean.RankInfo

import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer

import formatter.ColorUtils

import feature.FeatureSwitch

class HotPlateRankContainerActivity : BaseBindActivity<ActivityHotPlateRankContainerBinding>() {
    /**
     * Falls back to INDUSTRY_ALL when the extra is missing; only the ranking fragment uses it,
     * because the heat map request always asks for INDUSTRY_ALL.
     */
    private val industryCode by lazy { intent.getStringExtra("PLATE_CODE") ?: "INDUSTRY_ALL" }
    /**
     * Replaced only when the filter dialog confirms a config that differs from this one; its sort
     * type and quota count drive the heat map request.
     */
    private var filterConfig = HeatMapFilterBottomSheetDialog.FilterConfig.defaultConfig()
    /**
     * Holds the live heat map subscription so that each reload can dispose of the previous stream
     * before it opens a new one.
     */
    private var rankDisposable: Disposable? = null

    companion object Launcher {

        private fun startIntent(context: Context, type: Int, industryId: String, market: String) {
            val intent = Intent(context, HotPlateRankContainerActivity::class.java)
            intent.putExtra("TYPE", type)//1-热力图  2-排行榜
            intent.putExtra("MARKET", market)
            intent.putExtra("PLATE_CODE", industryId)
            context.startActivity(intent)
        }


        /**
         * Passes INDUSTRY_ALL as the plate code, so switching to the ranking tab from this entry
         * lists all industries.
         */
        fun startHeatMap(context: Context, market: String) {
            startIntent(context, 1, "INDUSTRY_ALL", market)
        }

        fun startRankPlate(context: Context, plateCode: String, market: String) {
            startIntent(context, 2, plateCode, market)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mViewBinding.tvHeatMap.setOnClickListener {
            // Clicking the tab that is already selected does nothing, which avoids reloading the
            // stream or rebuilding the fragment.
            if (it.isSelected) return@setOnClickListener
            mViewBinding.tvHeatMap.isSelected = true
            mViewBinding.tvRankList.isSelected = false
            refreshTabs()
        }
        mViewBinding.tvRankList.setOnClickListener {
            if (it.isSelected) return@setOnClickListener
            mViewBinding.tvHeatMap.isSelected = false
            mViewBinding.tvRankList.isSelected = true
            refreshTabs()
        }

        val marketTabs = listOf(
            mViewBinding.tvHk,
            mViewBinding.tvUs,
            mViewBinding.tvCn
        )
        marketTabs.forEach { tab ->
            tab.setOnClickListener {
                // styleMarketTab also sets isSelected, so after this loop only the clicked tab is
                // selected; refreshContent then reloads whichever view is active for the new
                // market.
                if (it.isSelected) return@setOnClickListener
                marketTabs.forEach { option ->
                    styleMarketTab(option, option == it)
                }
                refreshContent()
            }
        }

        mViewBinding.tvFilter.setOnClickListener {
            showFilterDialog()
        }
        mViewBinding.heatMapView.setOnItemClickListener(object :
            HeatMapView.OnItemClickListener {
            override fun onItemClick(item: HeatMapView.Item) {
                (item.data as? QuoteInfo)?.let {
                    // The detail screen opens only when the quote carries sector data; other taps
                    // are ignored.
                    if (it.quote_data != null && it.quote_data.sectorData != null) {
                        StockDetailActivity.startActivity(this@HotPlateRankContainerActivity, it.stock)
                    }
                }
            }
        })

        mViewBinding.tvHk.visibility =
            if (FeatureSwitch.isEnabled(Feature.MARKET_HK)) View.VISIBLE else View.GONE
        mViewBinding.tvUs.visibility =
            if (FeatureSwitch.isEnabled(Feature.MARKET_US) && !FeatureSwitch.isEnabled(Feature.NO_US_STOCK))
                View.VISIBLE else View.GONE
        mViewBinding.tvCn.visibility =
            if (FeatureSwitch.isEnabled(Feature.MARKET_CN)) View.VISIBLE else View.GONE
        // The market row is hidden when one market or none is enabled, since there would be
        // nothing to switch between.
        mViewBinding.layoutMarketTab.visibility =
            if (marketTabs.count { it.visibility == View.VISIBLE } > 1) View.VISIBLE else View.GONE
        // A missing or empty extra means "hk", and any value other than "us" or "hs" also selects
        // the HK tab, even when that tab is hidden.
        val initialMarket = intent.getStringExtra("MARKET").takeIf { !it.isNullOrEmpty() } ?: "hk"
        if (initialMarket == "us") {
            styleMarketTab(mViewBinding.tvUs, true)
        } else if (initialMarket == "hs") {
            styleMarketTab(mViewBinding.tvCn, true)
        } else {
            styleMarketTab(mViewBinding.tvHk, true)
        }
        // The market tab must be styled before the view tab is clicked below, because that click
        // runs refreshContent, which reads currentMarket.
        val intExtra = intent.getIntExtra("TYPE", 1)


        mViewBinding.tvHeatMap.visibility =
            if (FeatureSwitch.isEnabled(Feature.MARKET_HEATMAP)) View.VISIBLE else View.GONE
        if (intExtra == 1 && FeatureSwitch.isEnabled(Feature.MARKET_HEATMAP)) {
            mViewBinding.tvHeatMap.callOnClick()
        }
        if (intExtra == 2) {
            mViewBinding.tvRankList.callOnClick()
        }


    }

    private fun showFilterDialog() {
        val dialog = HeatMapFilterBottomSheetDialog()
        dialog.setConfig(filterConfig)
        dialog.setOnConfirmListener { config ->
            if (config == filterConfig) {
                return@setOnConfirmListener
            }
            filterConfig = config
            if (mViewBinding.tvHeatMap.isSelected) refreshContent()
        }
        dialog.show(supportFragmentManager, "HeatMapFilterBottomSheetDialog")
    }

    /**
     * Brings text style, container visibility and the filter button in line with the selected view
     * tab, then reloads its data.
     */
    private fun refreshTabs() {
        styleTabText(
            mViewBinding.tvHeatMap,
            mViewBinding.tvHeatMap.isSelected
        )
        styleTabText(mViewBinding.tvRankList, mViewBinding.tvRankList.isSelected)
        mViewBinding.containerHeatView.visibility =
            if (mViewBinding.tvHeatMap.isSelected) View.VISIBLE else View.GONE
        mViewBinding.containerRank.visibility =
            if (mViewBinding.tvRankList.isSelected) View.VISIBLE else View.GONE
        mViewBinding.tvFilter.visibility =
            if (mViewBinding.tvHeatMap.isSelected) View.VISIBLE else View.GONE
        refreshContent()
    }

    /**
     * Each call builds a fresh fragment for the current market; commitAllowingStateLoss lets the
     * replacement go through even after the activity state has been saved.
     */
    private fun refreshContent() {
        if (mViewBinding.tvHeatMap.isSelected) {
            loadHeatMap(currentMarket(), filterConfig.sortType, filterConfig.quotaCount)
        }
        if (mViewBinding.tvRankList.isSelected) {
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.container_rank,
                    HotPlateRankFragment.newInstance(industryCode, currentMarket())
                )
                .commitAllowingStateLoss()
        }
    }

    /**
     * Returns the same market codes the Launcher accepts, so a selected CN tab maps to "hs", and
     * returns "hk" when no tab is selected.
     */
    private fun currentMarket(): String {
        return when {
            mViewBinding.tvHk.isSelected -> "hk"
            mViewBinding.tvUs.isSelected -> "us"
            mViewBinding.tvCn.isSelected -> "hs"
            else -> "hk"
        }
    }

    /**
     * Sets isSelected as well as colors and bold text, so the click guards and currentMarket
     * depend on this method being used to select a market tab.
     */
    private fun styleMarketTab(textView: TextView, selected: Boolean) {
        val selectedTextColor = ResourceUtils.getColor(R.color.textColorDefault)
        val unselectedTextColor = ResourceUtils.getColor(R.color.textColorThird)
        val selectedBackground = ResourceUtils.getColor(R.color.colorForeground)
        val unselectedBackground = ResourceUtils.getColor(R.color.transparent)
        textView.isSelected = selected
        TextHelper.setBold(textView, selected)
        textView.setTextColor(if (selected) selectedTextColor else unselectedTextColor)
        textView.backgroundTintList = ColorStateList.valueOf(
            if (selected) selectedBackground else unselectedBackground
        )
    }

    /**
     * Changes only text style; the click handlers set the selection flag itself.
     */
    private fun styleTabText(textView: TextView, selected: Boolean) {
        val selectedTextColor = ResourceUtils.getColor(R.color.textColorDefault)
        val unselectedTextColor = ResourceUtils.getColor(R.color.textColorThird)
        TextHelper.setBold(textView, selected)
        textView.setTextColor(if (selected) selectedTextColor else unselectedTextColor)
    }

    private fun loadHeatMap(market: String, sortType: Int, quotaCount: Int) {
        // Clearing the view first keeps the previous market's blocks from staying on screen while
        // the new stream loads.
        mViewBinding.heatMapView.setData(emptyList())
        rankDisposable?.dispose()
        var quotePermission = SingleManager.getUserInfo().hkQuotePermission
        // A permission value of 1 is sent as 0, and every other value is passed through unchanged.
        if (quotePermission == 1) quotePermission = 0
        val layers: ArrayList<RankInfo> = ArrayList()
        layers.add(
            RankInfo(
                market,
                "INDUSTRY_ALL",
                sortType,
                1,
                0,
                quotaCount,
                0,
                quotePermission
            )
        )
        // The refresh frequency is 0 when isPayPreTimes is set; otherwise it comes from the global
        // market rank setting.
        val freq = if (SingleManager.getFeatureStrategy()
                .isPayPreTimes
        ) 0 else GlobalSettingManager.get().marketRankRefreshFreq
        // The stream is tied to the activity lifecycle, and the filter drops failed results or
        // ones without a list, so the map then stays empty until a valid update arrives.
        rankDisposable = QuoteModelHelper.getQuoteManager()
            .beginWatchStream(QuoteManager.buildMultipleRankStream("marketfragment", layers), freq)
            .compose(bindToLifecycle())
            .filter { isRankResultValid(it) }
            .subscribe(Consumer<MultipleRankStream> {
                // Only the first rank info is read, since the request contains a single layer;
                // when the list is empty, null is passed to setData.
                val list = it.rankInfoList.firstOrNull()?.datas?.map { quoteInfo ->
                    // sort type 20 sizes blocks by market value, the others by turnover
                    val value = if (sortType == 20) {
                        // When secu_data is not a SectorData, or has no market value, the block's
                        // value is 0.0.
                        HeatMapView.Item(
                            quoteInfo.stock.name,
                            ColorUtils.getRocTextWithSign(quoteInfo),
                            HeatMapView.getColorByRoc(quoteInfo.quote_data.roc),
                            quoteInfo,
                            (quoteInfo.quote_data.secu_data as? SectorData)?.market_value ?: 0.0
                        )
                    } else {
                        HeatMapView.Item(
                            quoteInfo.stock.name,
                            ColorUtils.getRocTextWithSign(quoteInfo),
                            HeatMapView.getColorByRoc(quoteInfo.quote_data.roc),
                            quoteInfo,
                            quoteInfo.quote_data.amount
                        )
                    }
                    value
                }
                mViewBinding.heatMapView.setData(list)
            })
    }

    /**
     * A result is used only when the stream reports success and its rank list is not null.
     */
    private fun isRankResultValid(stream: MultipleRankStream): Boolean {
        return stream.isSuccessed() && stream.rankInfoList != null
    }

}
