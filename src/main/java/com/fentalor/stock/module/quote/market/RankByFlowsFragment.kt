/*
 * Shows a paged, sortable ranking of capital-flow records for one market and trading day, and
 * opens the stock detail screen when a row is tapped. On view setup it wires the sort header, the
 * bottom-scroll pager and the adapter, then loads the trade-day list that feeds the date label and
 * date popup. Every fetch goes through requestRankByFlows, which cancels any in-flight request so
 * only the newest sort, date or page result reaches the shared records list. Sorting, picking a
 * date, refreshing and becoming visible all restart from offset 0, while scrolling to the bottom
 * appends the next page.
 */
package com.fentalor.stock.module.quote.market

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.R
import com.fentalor.stock.databinding.FragmentRankFlowsBinding
import com.fentalor.stock.module.quote.api.MarketLoader
import com.fentalor.stock.module.quote.api.request.RankByCapitolFlowsRequest
import com.fentalor.stock.module.quote.api.request.TradeDayRequest
import com.fentalor.stock.module.quote.api.response.RankByCapitolFlowsResponse
import com.fentalor.stock.module.quote.api.response.TradeDayResponse
import com.fentalor.stock.module.quote.market.util.ScrollToBottomOrTopListener
import com.fentalor.stock.module.quote.market.SortPopupView
import com.fentalor.stock.module.quote.optional.views.LandTitleContainer
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity
import com.fentalor.stock.utils.DateTimeParser
import com.fentalor.stock.utils.ResourceUtils
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.recycler.SlimAdapter
import com.fentalor.stock.views.recycler.inject.IViewInjector
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.utils.Check
import com.yx.basic.utils.DateUtil
import com.yx.basic.utils.Utils
import com.yx.basic.utils.log.YXLog
import io.reactivex.rxjava3.disposables.Disposable
import com.trello.rxlifecycle4.android.FragmentEvent
import formatter.ColorUtils
import com.jakewharton.rxbinding4.view.clicks
import java.util.concurrent.TimeUnit

class RankByFlowsFragment : RankFragment<FragmentRankFlowsBinding>() {
    private val records = java.util.ArrayList<RankByCapitolFlowsResponse.RecordsBean>()
    var market: String = "hs"
    var mAdapter: SlimAdapter? = null
    var tradeDate: Long = 0
    private var sortType: Int = 1
    private var sortOrder: Int = 1
    /**
     * Page size sent with each request; a reply shorter than this marks the end of the list.
     */
    private val pageSize: Int = 15
    var isLoadingMore: Boolean = false
    private var isTradeDateLoading: Boolean = false
    private val tradeDays = java.util.ArrayList<TradeDayResponse.DateInfo>()
    var updateDateView: TextView? = null
    var tradeDateView: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var titleContainer: LandTitleContainer? = null
    /**
     * A single shared instance, so click handling can drop it from the code list by identity with
     * !==.
     */
    private val footerItem = RankByCapitolFlowsResponse.FooterItem()
    private var isNorth = true
    private var requestDisposable: Disposable? = null
    private val marketLoader = MarketLoader()
    /**
     * Power of ten that raw volume, amount and ratio are divided by; it is overwritten from
     * priceBase on every successful page.
     */
    var priceDecimals = 0
    private var sortPopup: SortPopupView? = null
    override fun getBundleData() {
        super.getBundleData()
        // Keys and defaults match those written by newInstance.
        market = arguments?.getString("market", "hs") ?: "hs"
        isNorth = arguments?.getBoolean("isNorth", true) ?: true
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_rank_flows
    }

    override fun initBaseView(view: View) {
        this.updateDateView = (mViewBinding as FragmentRankFlowsBinding).totalFeeText
        this.tradeDateView = (mViewBinding as FragmentRankFlowsBinding).internationalSubView
        tradeDateView?.setOnClickListener {
            onTradeDateClick(it)
        }
        this.titleContainer = view.findViewById<LandTitleContainer>(R.id.container)
        titleContainer?.registerListener()
        titleContainer?.setDoubleStatus(true);
        // Makes the header show the current sort state before the user touches it.
        titleContainer?.reSetChildState(sortType, sortOrder)
        titleContainer?.let { container ->
            container.setChangeListener { sortType, sortOrder ->
                onSortChanged(sortType, sortOrder);
            }
        }
        this.recyclerView = view.findViewById(R.id.recycler_view)
        recyclerView?.let {
            it.layoutManager = LinearLayoutManager(mActivity)
            it.addOnScrollListener(object : ScrollToBottomOrTopListener() {
                override fun onScrollToBottom() {
                    // The flag blocks repeated bottom-scroll callbacks from queuing duplicate page
                    // loads until doFinally clears it.
                    if (!isLoadingMore) {
                        isLoadingMore = true
                        // The offset is the number of rows already held, so the next page follows
                        // them.
                        requestRankByFlows(records.size);
                    }
                }
            });
        }
        // Two row types: stock records and the end-of-list footer, each bound by its own method
        // below.
        mAdapter = SlimAdapter.create().register(
            R.layout.item_rank_by_flows, RankByCapitolFlowsResponse.RecordsBean::class.java
        ) { data, injector ->
            bindRecordItem(data, injector)
        }.register(R.layout.item_no_more, RankByCapitolFlowsResponse.FooterItem::class.java) { data, injector ->
            bindFooterItem(data, injector)
        }.attachTo(recyclerView)
        queryTradeDays()
    }

    override fun onResume() {
        super.onResume()
        if (!isShowing()) {
            if (records.isEmpty()) {
                requestRankByFlows(0)
            } else {
                mAdapter?.updateData(records)
            }
        }
    }

    override fun onSkinChanged(isSkinChanged: Boolean) {
        super.onSkinChanged(isSkinChanged)
        // Re-applies the header sort state after a theme change redraws the header.
        if (null != titleContainer) {
            titleContainer?.reSetChildState(sortType, sortOrder)
        }
    }

    override fun onVisibleChange(toShow: Boolean) {
        super.onVisibleChange(toShow)
        // Shows cached rows if any, otherwise fetches the first page.
        if (toShow) {
            if (records.isEmpty()) {
                requestRankByFlows(0)
            } else {
                mAdapter?.updateData(records)
            }
        } else {
            // Drops the pending request while hidden and clears the flag so the pager works again
            // later.
            requestDisposable?.dispose()
            isLoadingMore = false
        }
    }

    override fun onRefresh() {
        requestRankByFlows(0)
    }

    private fun onTradeDateClick(view: View) {
        // If the day list failed or has not loaded yet, a tap retries the load instead of opening
        // the popup.
        if (tradeDays.isEmpty()) {
            queryTradeDays()
        } else {
            if (null == sortPopup) {
                // Built once, so it keeps the day list present at the first successful tap;
                // choosing a day converts its yyyy-MM-dd text to the yyyyMMddHHmmssSSS form,
                // parses it to a Long and reloads from offset 0.
                sortPopup = SortPopupView(mActivity, tradeDays) { dateInfo ->
                    tradeDate = DateTimeParser.parse(
                        DateUtil.changeDateFormat(
                            dateInfo.date,
                            "yyyy-MM-dd",
                            "yyyyMMddHHmmssSSS"
                        )
                    )
                    tradeDateView?.text = dateInfo.displayDate + " " + dateInfo.weekDay
                    requestRankByFlows(0)
                }
            }
            sortPopup?.show()
        }
    }

    private fun queryTradeDays() {
        // Returns early if days are cached or a load is in flight; doFinally resets the flag so a
        // failure can be retried.
        if (!tradeDays.isEmpty() || isTradeDateLoading) {
            return
        }
        isTradeDateLoading = true
        marketLoader.queryTradeDay(
            TradeDayRequest(
                market,
                if (TextUtils.equals(market, "hk")) 2 else 0
            )
        )
            .compose(bindUntilEvent(FragmentEvent.DESTROY))
            .doFinally {
                isTradeDateLoading = false;
            }
            .subscribe({
                if (it.isSuccess() && it.getData() != null
                    && Check.isNotEmpty((it.data as TradeDayResponse).tradeDataList)
                ) {
                    tradeDays.clear()
                    tradeDays.addAll((it.data as TradeDayResponse).getDateInfo())
                    // Only a list of exactly 32 entries loses its first two, leaving 30; any other
                    // size is kept whole.
                    if (tradeDays.size == 32) {
                        tradeDays.removeAt(0)
                        tradeDays.removeAt(0)
                    }
                    // The first remaining day becomes the default label and the source of the
                    // update-date text.
                    tradeDateView?.text = tradeDays[0].displayDate + " " + tradeDays[0].weekDay
                    updateDateView?.text = ResourceUtils.getString(
                        mActivity,
                        R.string.update_date,
                        tradeDays[0].displayDate
                    ) + "（" + ResourceUtils.getString(
                        mActivity,
                        R.string.tips_of_jys_jiesuan,
                        if (TextUtils.equals(market, "hk")) "+2" else ""
                    ) + "）"
                } else {
                    // A failed or empty reply leaves tradeDays empty, so the next date tap queries
                    // again.
                    tradeDateView?.text = "--"
                }
            }, {
                it.printStackTrace();
                tradeDateView?.text = "--"
            })
    }

    private fun requestRankByFlows(offset: Int) {
        // Cancels the previous fetch so a stale page cannot be appended after a sort or date
        // change.
        requestDisposable?.dispose()
        requestDisposable = marketLoader.queryRankByFlows(
            RankByCapitolFlowsRequest(
                isNorth, market, tradeDate, offset, pageSize, sortType, sortOrder == 1
            )
        )
            .compose(bindUntilEvent(FragmentEvent.DESTROY))
            .doFinally {
                isLoadingMore = false
            }
            .subscribe({
                if (it.isSuccess() && it.getData() != null) {
                    val data = it.data as RankByCapitolFlowsResponse
                    priceDecimals = data.priceBase
                    // Offset 0 means a fresh list, so cached rows are replaced instead of
                    // extended.
                    if (offset == 0) {
                        records.clear()
                    }
                    records.addAll(data.records)
                    // The footer is added only for a partial page: with pageSize 15, 8 records add
                    // it, while 15 or 0 records do not.
                    if (data.records.size in 1..<pageSize) {
                        records.add(footerItem)
                    }
                    mAdapter?.updateData(records)
                    //无信息
                    (mViewBinding as FragmentRankFlowsBinding).subscribeNowText.visibility =
                        if (records.isNotEmpty()) View.GONE else View.VISIBLE
                } else {
                    Tip.showErrorToast(it.msg)
                }
            }, {
                // Network errors are only logged; the current rows stay on screen.
                YXLog.e(TAG, it)
            })

    }

    private fun onSortChanged(type: Int, order: Int) {
        sortType = type
        sortOrder = order
        // A new sort order invalidates loaded pages, so loading restarts at offset 0.
        requestRankByFlows(0)
    }

    private fun bindRecordItem(data: RankByCapitolFlowsResponse.RecordsBean, injector: IViewInjector) {
        // The market code is upper-cased only for the displayed code suffix.
        val marketCode = data.market.uppercase()
        injector.text(R.id.tv_name, data.name)
            .text(R.id.tv_code, data.code + "." + marketCode)
            .text(
                R.id.tv_stock_vol, Utils.addCommaForNumStr(
                    0, data.volume / Math.pow(10.0, priceDecimals.toDouble())
                )
            )
            .textColor(R.id.tv_stock_vol, ColorUtils.getRiseFallColor(data.volume))
            .text(
                R.id.tv_amount, ColorUtils.formatAmount(
                    data.amount / Math.pow(10.0, priceDecimals.toDouble()), priceDecimals, true
                )
            ).textColor(R.id.tv_amount, ColorUtils.getRiseFallColor(data.amount))
            .text(
                R.id.tv_rate,
                Utils.reBuildNum(priceDecimals, data.ratio / Math.pow(10.0, priceDecimals.toDouble())) + "%"
            )
        // throttleFirst ignores further taps within 500 ms of the first, so one tap opens one
        // detail screen.
        injector.itemView().clicks().throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe(object : NextObserver<Unit>() {
                override fun onNext(t: Unit) {
                    val codeList = ArrayList<String>()
                    // Every entry is market followed by code, in list order, less the footer
                    // row, so the list is empty only when records holds no stock.
                    codeList.addAll(records.filter { it !== footerItem }.map { it.market + it.code })
                    // With no stock codes, only the tapped stock is opened; otherwise the whole
                    // list is passed with the tapped row's adapter position as the start index.
                    if (codeList.isEmpty()) {
                        StockDetailActivity.startActivity(
                            mActivity, data.market, data.code
                        )
                    } else {
                        StockDetailActivity.startActivity(mActivity, codeList, injector.itemPosition)
                    }
                }
            })
    }

    /**
     * The footer layout needs no data, so nothing is bound.
     */
    private fun bindFooterItem(data: RankByCapitolFlowsResponse.FooterItem, injector: IViewInjector) {
        //empty
    }

    companion object {

        /**
         * Stores market and isNorth in the arguments bundle, where getBundleData reads them back.
         */
        fun newInstance(market: String, isNorth: Boolean): RankByFlowsFragment {
            val fragment = RankByFlowsFragment()
            val bundle = Bundle()
            bundle.putString("market", market)
            bundle.putBoolean("isNorth", isNorth)
            fragment.arguments = bundle
            return fragment
        }
    }
}
