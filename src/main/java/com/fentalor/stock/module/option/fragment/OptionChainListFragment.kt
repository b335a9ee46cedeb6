/*
 * Shows one side of an option chain (calls or puts) for the selected underlying and maturity, and
 * keeps the visible rows updated from a quote stream. Inputs come from a shared view model:
 * changes to the maturity date, chain length or underlying quote lead to loadChain. loadChain
 * fetches one snapshot, fills the adapter's list, may scroll to the center price, then posts
 * onRangeReady to start watching the visible rows through onRangeChanged. The snapshot request and
 * the watch subscription share one disposable, which is disposed before each new request and when
 * the fragment is hidden. pageMode and chainLength together decide how every stream request is
 * built.
 */
package com.fentalor.stock.module.option.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.LinearLayoutManager
import com.fentalor.stock.R
import com.fentalor.stock.databinding.FragmentOptionChainListBinding
import com.fentalor.stock.module.option.OnScrollListenerWrap
import com.fentalor.stock.module.option.OptionChainViewModel
import com.fentalor.stock.module.option.OptionDecoration
import com.fentalor.stock.module.option.adapter.OptionChainListAdapter
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity
import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel
import com.fentalor.stock.utils.ResourceUtils
import com.trello.rxlifecycle4.android.FragmentEvent
import com.yx.basic.common.callback.OnCommonCallback
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.common.rx.SingleNextObserver
import com.yx.basic.model.quote.QuoteModelHelper
import com.yx.basic.model.setting.GlobalSettingManager
import com.yx.basic.utils.NetUtil
import com.yx.basic.utils.SharedPrefsUtils
import com.yx.basic.utils.UIUtil
import com.yx.quote.domainmodel.manager.QuoteManager
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.model.quote.QuoteInfo
import com.yx.quote.domainmodel.stream.OptionChainStream
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable

class OptionChainListFragment : BaseChainFragment<FragmentOptionChainListBinding>() {

    /**
     * The decoration is given the adapter's own list object, so it reads the same rows the adapter
     * shows. Because the adapter is built from mViewBinding, the decoration must not be touched
     * before the view binding exists.
     */
    private val decoration by lazy { OptionDecoration(adapter.getListData()) }

    companion object {

        private const val keyOptionType = "key_option_type"
        private const val keyModeActivity = "KEY_MODE_ACTIVITY"
        private const val keyFromTrade = "from_trade"

        /**
         * @param isCallAndPut true表示是认购即call，false表示认沽即put
         * @param isActivityMode 是否是activity模式，没有可以才添加到activity
         */
        fun newInstance(
            isCallAndPut: Boolean,
            isActivityMode: Boolean,
            fromTrade:Int,
        ): OptionChainListFragment {
            val fragment = OptionChainListFragment()
            val args = Bundle()
            // Call is stored as 1 and put as 2. Both stream handlers read t.call when optionType
            // is 1 and t.put for any other value.
            args.putInt(keyOptionType, if (isCallAndPut) 1 else 2)
            args.putBoolean(keyModeActivity, isActivityMode)
            args.putInt(keyFromTrade, fromTrade)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * A missing argument falls back to 1, so a fragment without arguments shows calls.
     */
    private val optionType by lazy { arguments?.getInt(keyOptionType) ?: 1 }
    private val fromTrade by lazy { arguments?.getInt(keyFromTrade,0)?:0 }
    /**
     * A missing argument falls back to activity mode, which picks the activity-scoped
     * OptionChainViewModel.
     */
    private val modeActivity by lazy { arguments?.getBoolean(keyModeActivity) ?: true }
    /**
     * Only 0 and 2 are assigned here. With 2 the request pivots on the underlying's price and asks
     * for chainLength rows. Otherwise loadChain uses a 0.0 pivot, and onRangeChanged uses the
     * strike of the first visible row and the visible row count.
     */
    private var pageMode = 2
    /**
     * 0 means no stored page count. It is passed as the requested length in pageMode 2 and in
     * every loadChain request.
     */
    private var chainLength:Int = 0
    private val adapter by lazy {
        OptionChainListAdapter(mViewBinding.recyclerView).apply {
            setOnItemClickCallback(
                object : OnCommonCallback<Int> {
                    override fun onCalled(index: Int) {
                        // The clicked row becomes a Stock and opens its detail screen. If newStock
                        // returns null, the click does nothing.
                        val it = this@apply.getListData()[index]
                        val stock = Stock.newStock(it.market, it.code, it.name)
                        if (stock != null) {
                            StockDetailActivity.startActivity(mActivity, stock)
                        }
                    }
                }
            )
        }
    }

    /**
     * In fragment mode the grandparent fragment must exist and be a ViewModelStoreOwner, otherwise
     * the cast throws on first access. Either view model must implement IOptionViewModel.
     */
    private val viewModel: IOptionViewModel by lazy {
        if (modeActivity) {
            ViewModelProvider(mActivity as ViewModelStoreOwner).get(OptionChainViewModel::class.java) as IOptionViewModel
        } else {
            ViewModelProvider(parentFragment?.parentFragment as ViewModelStoreOwner).get(StockDetailViewModel::class.java) as IOptionViewModel
        }
    }

    /**
     * Holds whichever subscription is current, snapshot or watch, so that starting a new one can
     * cancel the old.
     */
    private var disposable: Disposable? = null

    override fun getBundleData() {
        super.getBundleData()
        // For example, a stored count of 0 gives pageMode 0, and a stored count of 20 gives
        // pageMode 2 with 20 rows requested.
        chainLength = SharedPrefsUtils.getTools().getInteger(
            "key_option_chain_page_count", 0
        )
        pageMode = if (chainLength == 0) {
            0
        } else {
            2
        }
    }
    fun setPageMode(pageMode: Int) {
        this.pageMode = pageMode
    }

    /**
     * Detaches the layout manager and the lazily kept decoration from the view being destroyed.
     * onViewCreated adds the same decoration again to the new RecyclerView.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mViewBinding.recyclerView.layoutManager = null
        mViewBinding.recyclerView.itemAnimator = null
        mViewBinding.recyclerView.removeItemDecoration(decoration)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter.setOptionType(optionType)
        mViewBinding.subModeLayout.emptyTextView.text = ResourceUtils.getString(
            R.string.empty_default
        )
        mViewBinding.recyclerView.apply {
            itemAnimator = null
            layoutManager = LinearLayoutManager(mActivity)
            addItemDecoration(decoration)
            adapter = this@OptionChainListFragment.adapter
            // The wrapper reports the visible row range while scrolling. The inherited
            // onScrollRangeChanged receives it.
            addOnScrollListener(object : OnScrollListenerWrap() {
                override fun onRangeScrolled(startPosition: Int, endPosition: Int) {
                    onScrollRangeChanged(startPosition, endPosition)
                }
            })
        }
        mViewBinding.subModeLayout.setOnReloadListener { reloadData() }
        viewModel.maturityDateLiveData.observe(viewLifecycleOwner) { onMaturityDateChanged(it) }
        // A new chain length recomputes pageMode with the same 0/2 rule as getBundleData, then
        // fetches a fresh snapshot.
        viewModel.optionChainLen.observe(viewLifecycleOwner){
            chainLength = it
            setPageMode(if(chainLength ==0 ) 0 else 2)
            reloadData()
        }


        viewModel.optionRelatedQuote.observe(viewLifecycleOwner) { onQuoteChanged(it) }
    }

    /**
     * Hiding stops the live stream. Showing again loads a full snapshot if the list is empty,
     * otherwise it resubscribes only for the rows on screen.
     */
    override fun onVisibleChange(isVisible: Boolean) {
        super.onVisibleChange(isVisible)
        if (!isVisible) {
            disposable?.dispose()
        } else {
            if (adapter.getListData().size() == 0) {
                loadChain()
            } else {
                val ll = mViewBinding.recyclerView?.layoutManager
                if (ll is LinearLayoutManager) {

                    onScrollRangeChanged(ll.findFirstVisibleItemPosition(), ll.findLastVisibleItemPosition())
                }
            }
        }
    }

    private fun onMaturityDateChanged(maturityDate: Long?) {
        loadChain()
    }

    /**
     * loadChain returns early without an underlying price, so the first non-null quote after none
     * starts the load. Later quotes only redraw the decorations, and only when the price line is
     * shown and the price changed, e.g. 10.5 to 10.6.
     */
    private fun onQuoteChanged(quote: QuoteInfo?) {
        val lastPrice = decoration.getQuoteInfo()?.quote_data?.now
        val curPrice = quote?.quote_data?.now
        if (decoration.getQuoteInfo() == null && quote != null) {
            loadChain()
        } else if (!decoration.isPriceLineHidden()) {
            if (lastPrice != curPrice) {
                mViewBinding.recyclerView.invalidateItemDecorations()
            }
        }

        // Stored after the comparison so that lastPrice above is read from the previous quote. The
        // adapter gets 0.0 when there is no quote.
        decoration.setQuoteInfo(quote)
        adapter.setUnderlyingPrice(curPrice?:0.0)
    }

    /**
     * Streams live data for the visible rows. It needs the related stock and a maturity date, and
     * returns silently without either.
     */
    override fun onRangeChanged(startPosition: Int, endPosition: Int, freq: Int?) {
        val relatedStock = viewModel.optionRelatedStock.value ?: return
        val selectedMaturityDate = viewModel.maturityDateLiveData.value ?: return
        val selectedPeriodType = viewModel.maturityPeriodTypeLiveData.value ?: 0
        //获取数据范围：startPosition，endPosition


        val list = adapter.getListData()
        //数据范围判断
        if (startPosition < 0 || startPosition >= list.size() || endPosition >= list.size() || endPosition <= startPosition) {
            // Rejects ranges that reach past the list and ranges with fewer than two rows. For
            // example, start 5 and end 12 on 30 rows passes, and start 7 and end 7 returns.
            return
        }
        // With start 5 and end 12: in pageMode 2 the pivot is the underlying price and the length
        // is chainLength; otherwise the pivot is row 5's strike and the length is 8.
        val relatedPrice = if (pageMode == 2) viewModel.optionRelatedQuote.value?.quote_data?.now?:0.0 else list[startPosition]?.strikePrice ?: 0.0
        val len = if (pageMode == 2) chainLength else endPosition - startPosition + 1
        val stream = QuoteManager.buildOptionChainStream(
            relatedStock,
            selectedMaturityDate,
            relatedPrice,
            len,
            pageMode,
            selectedPeriodType,
        )
        if (TextUtils.isEmpty(relatedStock.id)) {
            return
        }
        // Watches only for a real maturity while the fragment is showing, replacing any earlier
        // subscription. Only successful pushes that are data sources reach onNext, and a null freq
        // becomes 0.
        if (selectedMaturityDate != 0L && isShowing) {
            disposable?.dispose()
            QuoteModelHelper.getQuoteManager().beginWatchStream(
                stream,
                GlobalSettingManager.get().rankPallFreq,
                freq ?: 0
            )
                .filter { it.isDataSource }
                .filter { it.isSuccessed }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NextObserver<OptionChainStream>() {
                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        disposable = d
                    }

                    override fun onNext(t: OptionChainStream) {
                        super.onNext(t)
                        val source = if (optionType == 1) { t.call } else { t.put }
                        // Passes the chosen side to the same list object that the adapter and the
                        // decoration read.
                        adapter.getListData().addAll(source)
                    }
                })
        }
    }

    /**
     * Fetches one snapshot of the chain. It needs the underlying quote's price, the stock and the
     * maturity date, and returns silently if any is missing.
     */
    private fun loadChain() {
        val relatedQuote = viewModel.optionRelatedQuote.value ?: return
        val relatedPrice = relatedQuote.quote_data?.now ?: return

        val relatedStock = viewModel.optionRelatedStock.value ?: return
        val selectedMaturityDate = viewModel.maturityDateLiveData.value ?: return

        val selectedPeriodType = viewModel.maturityPeriodTypeLiveData.value ?: 0

        val list = adapter.getListData()
        if (isAdded && !isShowing && selectedMaturityDate != 0L) {
            list.clear()
        }
        val pricePivot = when (pageMode) {
            2 -> {
                relatedPrice
            }
            else -> {
                0.0
            }
        }
        if (TextUtils.isEmpty(relatedStock.id) || selectedMaturityDate == 0L) {
            return
        }
        val requestStream = QuoteManager.buildOptionChainStream(
            relatedStock,
            selectedMaturityDate,
            pricePivot,
            chainLength,
            pageMode,
            selectedPeriodType
        )
        // Cancels any running watch first so that it cannot write into the list being replaced.
        // The request is dropped when the fragment pauses.
        disposable?.dispose()
        setLoading(true)
        mViewBinding.subModeLayout.showLoadingView()
        QuoteModelHelper.getQuoteManager().requestStream(requestStream)
            .compose(bindUntilEvent(FragmentEvent.PAUSE))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleNextObserver<OptionChainStream>() {
                override fun onSuccess(t: OptionChainStream) {
                    super.onSuccess(t)
                    val call = t.call
                    val put = t.put
                    // Accepts a result only when both sides exist and have equal length. Otherwise
                    // the old rows stay, and the view state below follows the current row count.
                    if (call != null && put != null && call.size == put.size) {
                        adapter.getListData().clear()
                        val source = if (optionType == 1) { t.call } else { t.put }


                        adapter.getListData().addAll(source)
                        if (shouldScrollToSelected()) {
                            scrollToSelected()
                        }
                        mViewBinding.recyclerView.apply {
                            // Posted so that layout finishes and the visible positions are valid
                            // before the watch range is computed.
                            post {
                                onRangeReady()
                            }
                        }
                    }
                    if (adapter.getListData().size() == 0) {
                        mViewBinding.subModeLayout.showEmptyView()
                    } else {
                        mViewBinding.subModeLayout.showSuccessView()
                    }
                }

                // Without a network connection the timeout view is shown. Otherwise the view shows
                // empty or success depending on whether rows are already loaded.
                override fun onError(e: Throwable) {
                    super.onError(e)
                    when {
                        !NetUtil.isNetWorkConnected(mActivity) -> {
                            mViewBinding.subModeLayout.showTimeoutView()
                        }
                        adapter.getListData().size() == 0 -> {
                            mViewBinding.subModeLayout.showEmptyView()
                        }
                        else -> {
                            mViewBinding.subModeLayout.showSuccessView()
                        }
                    }
                }
            })
    }

    private fun reloadData() {
        loadChain()
    }

    /**
     * Starts the watch for the rows currently on screen, using the global rank refresh frequency
     * as freq.
     */
    private fun onRangeReady() {
        val ll = mViewBinding.recyclerView?.layoutManager
        if (ll is LinearLayoutManager) {
            val startPosition = ll.findFirstVisibleItemPosition()
            val endPosition = ll.findLastVisibleItemPosition()
            onRangeChanged(
                startPosition,
                endPosition,
                GlobalSettingManager.get().rankPallFreq
            )
        }
    }

    /**
     * Scrolls the row at the center price into place. A negative position from the lookup becomes
     * 0, and nothing happens before the layout has a height.
     */
    private fun scrollToSelected() {
        val centerPrice = adapter.getCenterPrice()
        val position = adapter.findPositionByPrice(centerPrice).coerceAtLeast(0)
        val viewHeight = mViewBinding.subModeLayout.height
        if (viewHeight <= 0) {
            return
        }
        // For example, a height of 800 px at 3x density gives 400 - 123 = 277 px offset from the
        // top.
        val offset = viewHeight * 0.5f - UIUtil.dip2px(41f)

        val layoutManager = mViewBinding.recyclerView.layoutManager as LinearLayoutManager
        layoutManager.scrollToPositionWithOffset(position, offset.toInt())
    }
}
