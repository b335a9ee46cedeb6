/*
 * Shows a paged list of recommended news in a RecyclerView and overlays live quotes for the stocks
 * attached to the visible items. Loads start in reload, which clears the paging cursor, or in
 * load-more, which keeps it. Both go through requestRecommendList to processResponse, which either
 * replaces the list through the diff callback or appends to it, and then to finishLoading, which
 * settles the refresh layout and the state view. A quote watch starts for the first page and each
 * time scrolling stops; incoming quotes are written into each item's first related stock and the
 * watched rows are redrawn. The latest quote batch is cached in quoteInfos so newly loaded pages
 * can be filled before they are shown.
 */
package com.fentalor.stock.module.information.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.databinding.FragmentRecommendNewsListBinding
import com.fentalor.stock.model.storage.sharedpreferences.SettingsPrefs
import com.fentalor.stock.module.information.adapter.RecommendNewsAdapter
import com.fentalor.stock.module.information.api.InformationLoader
import com.fentalor.stock.module.information.bean.NewsItem
import com.fentalor.stock.module.information.bean.RecommendNews
import com.fentalor.stock.module.information.bean.RelatedStock
import com.yx.basic.base.BaseBindFragment
import com.yx.basic.common.SingleManager
import com.yx.basic.common.feature.Feature
import com.yx.basic.model.http.engine.base.BaseResponse
import com.yx.basic.model.quote.QuoteModelHelper
import com.yx.basic.utils.log.YXLog
import com.yx.quote.domainmodel.manager.QuoteManager
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.model.quote.QuoteInfo
import com.yx.quote.domainmodel.stream.RealtimeStream
import feature.FeatureSwitch
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Predicate
import com.trello.rxlifecycle4.android.FragmentEvent
import route.RouteNavigator

class RecommendNewsListFragment : BaseBindFragment<FragmentRecommendNewsListBinding>() {

    /**
     * Type id that newInstance stores under the same key; it is sent with every list request and
     * is null when the fragment has no arguments.
     */
    private val argsId: String? by lazy { arguments?.getString("argsId") }


    /**
     * Paging cursor. While it is null, the next response replaces the list; otherwise the response
     * is appended. It is set to the id of the last item of each non-empty page.
     */
    private var lastNewsId: String? = null
    private val adapter by lazy { RecommendNewsAdapter() }

    /**
     * Holds only the latest list request, so a refresh and a load-more never both deliver a
     * response.
     */
    private var requestDisposable: Disposable? = null
    /**
     * Last quote batch received from the watch, reused by processResponse to fill freshly loaded
     * items.
     */
    private var quoteInfos: List<QuoteInfo>? = null
    private var quoteDisposable: Disposable? = null

    /**
     * Visible window at the previous scroll stop, starting as the empty range 0..-1.
     */
    private var prevFirstVisible = 0
    private var prevLastVisible = -1
    /**
     * finishLoading clears this on success and on error alike, so onResume starts a load only
     * until the first answer arrives.
     */
    private var firstLoad = true

    /**
     * Fallback used when the settings hold no font size value; the setting is read once in
     * initViews.
     */
    private val defaultFontSizeType = "normal"
    private var fontSizeType = defaultFontSizeType

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }


    override fun onResume() {
        super.onResume()
        // The first load is deferred to the first onResume and runs until it is answered (a pause
        // cancels it through bindToLifecycle). Pull-to-refresh and the reload listener handle later loads.
        if (firstLoad) {
            reload(true)
        }
    }

    private fun initViews() {
        mViewBinding.banner.layoutManager = LinearLayoutManager(requireContext())
        mViewBinding.banner.itemAnimator = null  // 去除局部刷新时的闪烁效果
        mViewBinding.banner.adapter = adapter
        //借助该类实现更新判断
        adapter.setDiffCallback(object : DiffUtil.ItemCallback<NewsItem>() {
            // Rows match by news id. Contents compare only the displayed fields, so a change to
            // any other field does not rebind the row.
            override fun areItemsTheSame(oldItem: NewsItem, newItem: NewsItem): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: NewsItem, newItem: NewsItem): Boolean {
                return oldItem.titleForLang == newItem.titleForLang
                        && oldItem.bannerUrl == newItem.bannerUrl
                        && oldItem.stockName == newItem.stockName
                        && oldItem.stockChg == newItem.stockChg
                        && oldItem.source == newItem.source
                        && oldItem.createdTime == newItem.createdTime
            }

        })
        // Pull-to-refresh reloads without the full-page loading view, because the list stays on
        // screen.
        mViewBinding.subModeLayout.setOnRefreshListener { reload(false) }
        // Load-more keeps lastNewsId, so its response is appended instead of replacing the list.
        mViewBinding.subModeLayout.setOnLoadMoreListener { requestRecommendList() }
        // Retry from the state view shows the loading view while the first page is fetched again.
        mViewBinding.modeRadioGroup.setOnReloadListener { reload(true) }
        mViewBinding.banner.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        // 获取第一个可见的item位置
                        val layoutManager = recyclerView.layoutManager
                        if (layoutManager is LinearLayoutManager) {
                            val firstVisibleItemPosition =
                                layoutManager.findFirstVisibleItemPosition()
                            val lastVisibleItemPosition =
                                layoutManager.findLastVisibleItemPosition()
                            // On scroll idle, the whole window gets quotes watched, since a new
                            // watch replaces the previous one.
                            if (firstVisibleItemPosition > prevLastVisible || lastVisibleItemPosition < prevFirstVisible) {
                                //上拉或下滑快速滑走
                                prevLastVisible = lastVisibleItemPosition
                                prevFirstVisible = firstVisibleItemPosition
                                watchRelatedStockQuotes(
                                    firstVisibleItemPosition,
                                    lastVisibleItemPosition
                                )
                            } else {
                                watchRelatedStockQuotes(firstVisibleItemPosition, lastVisibleItemPosition)
                                prevLastVisible = lastVisibleItemPosition
                                prevFirstVisible = firstVisibleItemPosition
                            }
                        }
                    }
                }
            }
        })

        // Read once when the view is created; later changes to the setting are not seen by this
        // fragment.
        fontSizeType = SettingsPrefs.getPrefs()
            .getString("key_information_detail_font_size_type", defaultFontSizeType)
        // Opens the detail screen by route, passing the clicked item's id as the newsid query
        // parameter.
        adapter.setOnItemClickListener { _, view, position ->
            val item = adapter.getItem(position) as NewsItem
            RouteNavigator.navigate(
                view.context,
                "fentaLor-goto://internal_information?newsid=${item.id}"
            )
        }
    }

    private fun requestRecommendList() {
        // Cancels any request still in flight, so only the newest cursor's answer reaches
        // processResponse.
        dispose()
        requestDisposable = InformationLoader()
            .getRecommendList(argsId, lastNewsId)
            .compose(bindToLifecycle())
            .subscribe({
                processResponse(it)
            }, {
                // A failed request takes the same path as an unsuccessful response and also ends
                // the first-load state.
                finishLoading(false)
            })
    }

    private fun watchRelatedStockQuotes(
        firstVisibleItemPosition: Int,
        lastVisibleItemPosition: Int
    ) {
        // Positions must be valid indices into the adapter's data, and every item must be a
        // NewsItem, or getItem and the cast fail.
        val allStocks = mutableListOf<Stock>()
        for (i in firstVisibleItemPosition..lastVisibleItemPosition) {
            var newsItem = (adapter.getItem(i) as NewsItem)
            if (newsItem.relatedStocksList != null && newsItem.relatedStocksList?.isEmpty() == false) {
                val allRelatedStock: List<RelatedStock>? = newsItem.relatedStocksList
                allRelatedStock?.let {
                    val stocks = it.map {
                        Stock.newStock(it.exchange, it.code)
                    }
                    allStocks.addAll(stocks)
                }
            }
        }
        if (allStocks.isEmpty()) {
            return
        }
        // Removes duplicates by market and code, keeping the first one, because set.add returns
        // false for repeats. For example, two rows tagged with the same HK stock give a single
        // subscription.
        val set = HashSet<Pair<*, *>>()
        val subscribeStocks = allStocks.filter {
            set.add(Pair(it.market, it.code))
        }

        // Stocks are split by market because each stream is built with that market's quote
        // permission from the user info. Stocks outside these three markets are dropped.
        val hkStocks = mutableListOf<Stock>()
        val usStocks = mutableListOf<Stock>()
        val cnStocks = mutableListOf<Stock>()
        subscribeStocks.forEach { stock ->
            if (stock.isUSStock) {
                usStocks.add(stock)
            } else if (stock.isHKStock) {
                hkStocks.add(stock)
            } else if (stock.isHSStock) {
                cnStocks.add(stock)
            }
        }

        if (FeatureSwitch.isEnabled(Feature.NO_US_STOCK)) {
            usStocks.clear()
        }

        // At most three streams are built, one for each non-empty market, and they are merged
        // below.
        val quoteStreamList = mutableListOf<Observable<RealtimeStream>>()
        if (hkStocks.isNotEmpty()) {
            val hkRealTimeStream = QuoteManager.buildRealtimeStream(
                hkStocks,
                1,
                false,
                SingleManager.getUserInfo().hkQuotePermission
            )
            val streamObservable =
                QuoteModelHelper.getQuoteManager().beginWatchStream(hkRealTimeStream)
            quoteStreamList.add(streamObservable)
        }

        if (usStocks.isNotEmpty()) {
            val usRealtimeStream = QuoteManager.buildRealtimeStream(
                usStocks,
                1,
                false,
                SingleManager.getUserInfo().usQuotePermission
            )
            val streamObservable =
                QuoteModelHelper.getQuoteManager().beginWatchStream(usRealtimeStream)
            quoteStreamList.add(streamObservable)
        }

        if (cnStocks.isNotEmpty()) {
            val cnRealtimeStream =
                QuoteManager.buildRealtimeStream(
                    cnStocks,
                    1,
                    false,
                    SingleManager.getUserInfo().hsQuotePermission
                )
            val streamObservable =
                QuoteModelHelper.getQuoteManager().beginWatchStream(cnRealtimeStream)
            quoteStreamList.add(streamObservable)
        }
        // When nothing is left to watch, for example only US stocks with the switch on, the
        // function returns before the dispose below, so the previous watch keeps running.
        if (quoteStreamList.isEmpty()){
            return
        }

        if (quoteDisposable == null || !quoteDisposable!!.isDisposed) {
            quoteDisposable?.dispose()
        }
        // mergeDelayError holds back one stream's error until the other streams end. The watch
        // stops at onStop, and only successful data-source events with non-empty infos get
        // through.
        quoteDisposable = Observable.mergeDelayError(quoteStreamList)
            .compose(bindUntilEvent(FragmentEvent.STOP))
            .filter(DataSourceFilter)
            .filter(SuccessFilter)
            .filter(QuoteInfosFilter)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                this.quoteInfos = it.infos
                applyQuotesInRange(
                    firstVisibleItemPosition,
                    lastVisibleItemPosition,
                    this.quoteInfos
                )
            }
            .subscribe({
                adapter.refreshRange(
                    firstVisibleItemPosition,
                    lastVisibleItemPosition - firstVisibleItemPosition + 1
                )
            }, {
                // Stream errors are only logged; quotes already shown stay as they are.
                YXLog.e(TAG, it.localizedMessage)
            })
    }

    //设置关联的股票数据
    private fun applyQuotesInRange(
        firstVisibleItemPosition: Int,
        lastVisibleItemPosition: Int,
        quoteInfos: List<QuoteInfo>?
    ) {
        YXLog.d(TAG, "getQuoteData:quoteInfos=${quoteInfos?.size}")
        quoteInfos?.let { it ->
            if (it.isEmpty()) {
                return
            }
            // Skips a negative or inverted window, and a window that reaches past the data, for
            // example after a refresh shrank the list.
            if (firstVisibleItemPosition < 0 || firstVisibleItemPosition > lastVisibleItemPosition) {
                return
            }
            if (firstVisibleItemPosition >= adapter.itemCount || lastVisibleItemPosition >= adapter.itemCount) {
                return
            }
            // Every quote is tried against every row in the window, and bindQuote keeps only the
            // matches, so the cost is quotes times rows.
            it.forEach { quoteInfo ->
                for (position in firstVisibleItemPosition..lastVisibleItemPosition) {
                    val item = adapter.getItem(position) as NewsItem
                    bindQuote(item, quoteInfo)
                }
            }
        }
    }

    /**
     * The stateless predicates are singletons, so building a new watch allocates no filter
     * objects.
     */
    private object DataSourceFilter : Predicate<RealtimeStream> {
        override fun test(t: RealtimeStream): Boolean {
            return t.isDataSource
        }
    }

    private object QuoteInfosFilter : Predicate<RealtimeStream> {
        override fun test(t: RealtimeStream): Boolean {
            return t.infos != null && t.infos.isNotEmpty()
        }
    }

    private object SuccessFilter : Predicate<RealtimeStream> {
        override fun test(t: RealtimeStream): Boolean {
            return t.isSuccessed
        }
    }

    /**
     * Clearing the cursor makes the response replace the list. Load-more is re-enabled because
     * finishLoading turns it off after an empty or failed first page.
     */
    private fun reload(showLoading: Boolean) {
        if (showLoading) {
            mViewBinding.modeRadioGroup.showLoadingView()
        }
        lastNewsId = null
        mViewBinding.subModeLayout.setEnableLoadMore(true)
        requestRecommendList()
    }

    private fun processResponse(response: BaseResponse<*>) {
        // A response with a failure status is handled like a network error.
        if (!response.isSuccess) {
            finishLoading(false)
            return
        }
        // The cast assumes the payload is a RecommendNews; any other type throws here.
        val bean = response.data as RecommendNews
        val newsList = bean.list
        // Cached quotes are applied before the items reach the adapter, so stock names and changes
        // show on the first bind.
        bindQuotes(newsList, this.quoteInfos)
        // With a null cursor the list is replaced and diffed by the callback, and a null list
        // clears it; otherwise a null list appends nothing.
        if (lastNewsId == null) {
            adapter.setDiffNewData(
                if (newsList == null) null else newsList.toMutableList()
            )
        } else {
            adapter.addData(newsList?: mutableListOf())
        }
        val pages = bean.pages
        // No more data when pageNum >= pages, for example on page 3 of 3. This runs before
        // lastNewsId is updated, so finishLoading still sees null on a refresh and calls
        // finishRefresh.
        finishLoading(true, bean.pageNum >= pages)
        if (newsList?.isEmpty() == false) {
            lastNewsId = newsList.lastOrNull()?.id
            // Only the first page starts a watch, over rows 0 to its last index; later pages get
            // quotes when scrolling stops.
            if (bean.pageNum == 1) {
                watchRelatedStockQuotes(0, newsList.lastIndex)
            }
        }

    }

    private fun finishLoading(success: Boolean, noMoreData: Boolean = false) {
        firstLoad = false
        // lastNewsId still holds the value from before the response, so null here means the call
        // came from a refresh.
        if (lastNewsId == null) {
            mViewBinding.subModeLayout.finishRefresh(success)
            if (noMoreData) {
                mViewBinding.subModeLayout.setNoMoreData(true)
            }
        } else {
            mViewBinding.subModeLayout.finishLoadMore(success, noMoreData)
        }

        // On failure, rows already loaded stay visible. The error view appears only when nothing
        // is loaded, and then load-more is disabled.
        if (!success) {
            if (adapter.data.isNullOrEmpty()) {
                mViewBinding.modeRadioGroup.showErrorView()
                mViewBinding.subModeLayout.setEnableLoadMore(false)
            } else {
                mViewBinding.modeRadioGroup.showSuccessView()
            }
            return
        }
        // A successful but empty result shows the empty view and stops load-more.
        if (adapter.data.isNullOrEmpty()) {
            mViewBinding.modeRadioGroup.showEmptyView()
            mViewBinding.subModeLayout.setEnableLoadMore(false)
        } else {
            mViewBinding.modeRadioGroup.showSuccessView()
        }
    }

    private fun bindQuotes(newsList: List<NewsItem>?, quoteInfos: List<QuoteInfo>?) {
        if (newsList.isNullOrEmpty() || quoteInfos.isNullOrEmpty()) {
            return
        }
        for (newsItem: NewsItem in newsList) {
            for (quoteInfo: QuoteInfo in quoteInfos) {
                bindQuote(newsItem, quoteInfo)
            }
        }
    }

    /**
     * Only the first related stock is updated, matched by stock id; roc is scaled by 100, so a roc
     * of 0.0123 is stored as 1.23.
     */
    private fun bindQuote(newsItem: NewsItem, quoteInfo: QuoteInfo) {
        val list = newsItem.relatedStocksList
        if (list.isNullOrEmpty()) {
            return
        }
        val relatedStock = list[0]
        if (TextUtils.equals(quoteInfo.stock.id, relatedStock.id)) {
            relatedStock.stockName = quoteInfo.stock.name
            relatedStock.chg = quoteInfo.quote_data.roc * 100f
        }
    }


    /**
     * Cancels only the list request; the quote watch ends through its own lifecycle binding.
     */
    private fun dispose() {
        requestDisposable?.dispose()
        requestDisposable = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops a pending list response from reaching a destroyed view binding.
        dispose()
    }

    companion object {

        /**
         * Stores typeId under the key that argsId reads lazily; a null typeId is stored as null.
         */
        fun newInstance(typeId: String?): RecommendNewsListFragment {
            val moduleList = RecommendNewsListFragment()
            val bundle = bundleOf()
            typeId.let {
               bundle.putString("argsId", it )
            }
            moduleList.arguments = bundle
            return moduleList
        }

    }

}
