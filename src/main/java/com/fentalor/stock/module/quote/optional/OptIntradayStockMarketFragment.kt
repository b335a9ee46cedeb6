/*
 * Shows the daily margin stock list with sorting, refresh and tap handling. initBaseView creates
 * IntraDayStockVM and wires the sort toggle, refresh and reload to it. Whatever the view model
 * emits becomes the adapter's list. loadData fetches the list from TradeLoader and hands it to the
 * view model. Once the list is laid out, and again whenever scrolling settles, the visible slice
 * is sent to the view model through updateRange.
 */
package com.fentalor.stock.module.quote.optional

import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.R
import com.fentalor.stock.databinding.FragmentIntradedayStockMarketBinding
import com.fentalor.stock.module.quote.optional.adapter.OptStockListAdapter
import com.fentalor.stock.module.quote.optional.viewmodel.IntraDayStockVM
import com.fentalor.stock.module.trade.api.TradeLoader
import com.fentalor.stock.module.trade.api.response.DailyMarginStockResp
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity
import com.fentalor.stock.utils.RecyclerHelper
import com.fentalor.stock.utils.ResourceUtils as ResourceHelper
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.hvscroll.ItemClickListener
import com.fentalor.stock.views.hvscroll.ItemListenerHelper
import com.yx.basic.base.BaseBindFragment
import com.yx.basic.common.SingleManager
import com.yx.basic.utils.UIUtil
import com.yx.quote.domainmodel.model.Stock
import java.net.SocketException
import java.net.SocketTimeoutException
import event.StockSelectEvent

/**
 * 即日有规模股票列表 Fragment
 */
class OptIntradayStockMarketFragment : BaseBindFragment<FragmentIntradedayStockMarketBinding>() {
    
    private val isSearch: Boolean by lazy {
        arguments?.getBoolean("ARGS_IS_SEARCH", false) ?: false
    }
    
    private val adapter: OptStockListAdapter by lazy {
        OptStockListAdapter(mActivity)
    }

    /**
     * initBaseView assigns this before loadData runs. loadData, the sort click and the scroll
     * callback all use it, so none of them may run earlier.
     */
    private lateinit var intraDayStockVM: IntraDayStockVM

    private fun setupRecyclerView() {
        RecyclerHelper.configure(mViewBinding.recyclerView)
        mViewBinding.recyclerView.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@OptIntradayStockMarketFragment.adapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    // The visible range is reported only when scrolling stops, not on every scroll
                    // frame.
                    if (newState != RecyclerView.SCROLL_STATE_IDLE) return
                    updateVisibleItems(this@OptIntradayStockMarketFragment.adapter.dataList)
                }
            })
        }
        adapter.setOnItemListener(object : ItemClickListener{
            override fun onItemClick(position: Int): Boolean {
                val stockInfo = adapter.getItem(position)
                val market = stockInfo.lowerMarket
                val code = stockInfo.stockCode ?: ""
                // In search mode the chosen stock is posted as a StockSelectEvent and the hosting
                // activity finishes. Otherwise its detail page opens. A null stock code is passed
                // on as an empty string.
                if (isSearch) {
                    val stock = Stock.newStock(market, code)
                    SingleManager.getRxBus().post(StockSelectEvent(stock))
                    requireActivity().finish()
                } else {
                    StockDetailActivity.startActivity(mActivity,market, code)
                }
                return true;
            }

            override fun onItemLongClick(position: Int): Boolean= ItemListenerHelper.handleLongClick(this, position)
        })
    }

    /**
     * Sends the view model the rows on screen together with the full list. Visible positions are
     * -1 when nothing is laid out, and then nothing is sent. A null or empty list also sends
     * nothing.
     */
    private fun updateVisibleItems(list: MutableList<DailyMarginStockResp>?) {
        val visibleFirst = getFirstVisibleItemPosition(mViewBinding.recyclerView)
        val visibleLast = getLastVisibleItemPosition(mViewBinding.recyclerView)
        if (visibleFirst >= 0 && visibleLast >= 0) {
            if (list != null && list.size > 0) {
                // A one-row list is sent whole instead of being sliced.
                if (list.size == 1) {
                    intraDayStockVM.updateRange(subList = list, fullList = list)
                } else {
                    if (visibleLast < visibleFirst) {
                        return
                    }
                    // The subList end index is exclusive, hence the +1. With rows 3 to 7 visible,
                    // subList(3, 8) holds 5 rows.
                    intraDayStockVM.updateRange(subList = list.subList(visibleFirst, visibleLast + 1), fullList = list)
                }
            }
        }
    }

    private fun getFirstVisibleItemPosition(recyclerView: RecyclerView): Int {
        val layoutManager = recyclerView.layoutManager
        // A layout manager that is not a LinearLayoutManager yields -1, which counts as nothing
        // visible.
        return ((layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition()) ?: -1
    }

    private fun getLastVisibleItemPosition(recyclerView: RecyclerView): Int {
        val layoutManager1 = recyclerView.layoutManager
        return ((layoutManager1 as? LinearLayoutManager)?.findLastVisibleItemPosition()) ?: -1
    }

    /**
     * If the adapter already has rows, the success view is shown whatever isEmpty and throwable
     * say. Otherwise isEmpty selects the empty view. Socket timeouts and socket errors select the
     * timeout view, and anything else, including a null throwable, selects the error view.
     */
    private fun updateStatusView(isEmpty: Boolean, throwable: Throwable?) {
        if (adapter.itemCount > 0) {
            mViewBinding.banner.showSuccessView()
        } else {
            when {
            isEmpty-> {
                mViewBinding.banner.showEmptyView()
                }
            else-> {
                val isTimeout = throwable is SocketTimeoutException || throwable is SocketException
                if (isTimeout) mViewBinding.banner.showTimeoutView() else mViewBinding.banner.showErrorView()
                }
            }
        }
    }

    /**
     * State 0 maps to the unsorted icon, 1 to descending and 2 to ascending. Any other state falls
     * back to unsorted. The icon is sized 6 by 9 dp.
     */
    private fun getSortIcon(sortMode: Int): Drawable? {
        val drawable = when (sortMode) {
            0 -> ResourceHelper.getDrawable(R.drawable.ic_sort_none)
            1 -> ResourceHelper.getDrawable(R.drawable.ic_sort_desc)
            2 -> ResourceHelper.getDrawable(R.drawable.ic_sort_asc)
            else -> ResourceHelper.getDrawable(R.drawable.ic_sort_none)
        }
        drawable?.setBounds(0, 0, UIUtil.dip2px(6F), UIUtil.dip2px(9F))
        return drawable
    }

    companion object {
        fun newInstance(market: String, isSearch: Boolean): OptIntradayStockMarketFragment {
            return OptIntradayStockMarketFragment().apply {
                arguments = bundleOf("argsMarket" to market, "ARGS_IS_SEARCH" to isSearch)
            }
        }
    }

    override fun initBaseView(view: View?) {
        intraDayStockVM = ViewModelProvider(this).get(IntraDayStockVM::class.java)
        // The tag holds the sort state. It must already be an Int before the first click, because
        // the listener casts it.
        mViewBinding.publicRadio.publicRadio.tag = 0
        mViewBinding.publicRadio.publicRadio.setOnClickListener {
            // 排序状态在 0、1、2 之间循环
            val next = (mViewBinding.publicRadio.publicRadio.tag as Int + 1) % 3
            // For example, from state 2 the next state is (2 + 1) % 3 = 0. The icon returns to
            // unsorted and the view model is asked to sort with 0.
            mViewBinding.publicRadio.publicRadio.tag = next
            mViewBinding.publicRadio.publicRadio.setCompoundDrawablesWithIntrinsicBounds(null, null, getSortIcon(next), null)
            intraDayStockVM.sort(next)
        }
        mViewBinding.publicRadio.subModeLayout.setOnClickListener {
            Tip.showSimpleConfirmWithButton(
                    mActivity, "",
                    ResourceHelper.getString(R.string.low_limit_balance_tips),
                    {},
                    ResourceHelper.getString(R.string.i_know)
            )
        }
        mViewBinding.refreshLayout.setOnRefreshListener { loadData() }
        mViewBinding.banner.setOnReloadListener { loadData() }
        setupRecyclerView()
        // Each emission replaces the adapter data. updateStatusView(true, null) then shows success
        // if rows exist and the empty view if not.
        intraDayStockVM.dataLiveData().observe(viewLifecycleOwner) { map ->
            adapter.dataList = map
            updateStatusView(true, null)
        }
        loadData()
    }

    /**
     * Serves the first load, pull-to-refresh and the banner's reload. Every outcome ends the
     * refresh indicator.
     */
    private fun loadData() {
        TradeLoader.get().queryDailyMarginStockList()
            .compose(bindToLifecycle())
            .subscribe({ response ->
                mViewBinding.refreshLayout.finishRefresh()
                if (response.isSuccess) {
                    var list = response.data;
                    intraDayStockVM.setAllData(list)
                    // A null or empty list goes to the view model's showEmpty. A non-empty list
                    // triggers updateVisibleItems after 500 ms, so the layout manager can report
                    // visible positions, which are -1 before layout.
                    if (list == null || list.isEmpty()) {
                        intraDayStockVM.showEmpty()
                    } else {
                        mViewBinding.recyclerView.postDelayed({updateVisibleItems(list)}, 500)
                    }
                } else {
                    // An unsuccessful response carries no exception, so it shows the error view
                    // unless rows are already visible.
                    updateStatusView(isEmpty = false, throwable = null)
                }
            }) {
                throwable ->
                    mViewBinding.refreshLayout.finishRefresh()
                    updateStatusView(isEmpty = false,throwable)
            }
    }

}
