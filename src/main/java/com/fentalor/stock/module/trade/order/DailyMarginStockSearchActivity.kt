/*
 * Runs a stock search limited to one market, with market tabs built from the user's intraday
 * accounts. Each change to the search text calls search(), which cancels any pending request,
 * queries the current market for the current keyword and fills the adapter on the main thread.
 * Selecting a tab switches the market and searches again with the text already in the box. The
 * search paths share market, searchDisposable, stockList and the adapter's stored keyword.
 * getBundleData sets market before initBaseView checks it against the tabs, and tapping a result
 * posts a StockSelectEvent on the RxBus and closes the screen.
 */
package com.fentalor.stock.module.trade.order

import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.fentalor.stock.R
import com.fentalor.stock.databinding.ActivityDailyMarginStockSearchBinding
import com.fentalor.stock.module.information.adapter.FragmentAdapter
import com.fentalor.stock.module.quote.market.DailyMarginStockFragment
import com.fentalor.stock.utils.ResourceUtils
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.SimpleTextWatcher
import com.yx.basic.base.BaseBindActivity
import com.yx.basic.base.BaseFragment
import com.yx.basic.common.SingleManager
import com.yx.basic.common.rx.SingleNextObserver
import com.yx.basic.model.quote.QuoteModelHelper
import com.yx.quote.domainmodel.manager.QuoteManager
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.stream.StocksStream
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import event.StockSelectEvent

class DailyMarginStockSearchActivity : BaseBindActivity<ActivityDailyMarginStockSearchBinding>() {
    /**
     * Each view is found by id on first access through the delegate properties below, not when the
     * activity is built.
     */
    private val searchEditTextLazy = lazy {
        findViewById<EditText>(R.id.search_key_et)
    }
    private val clearViewLazy = lazy {
        findViewById<ImageView>(R.id.search_clear_iv)
    }
    private val cancelViewLazy = lazy {
        findViewById<TextView>(R.id.search_cancel_tv)
    }
    private val contentLayoutLazy = lazy {
        findViewById<LinearLayout>(R.id.search_content_layout)
    }
    private val recyclerViewLazy = lazy {
        findViewById<RecyclerView>(R.id.search_recycler_view)
    }
    private val emptyViewLazy = lazy {
        findViewById<View>(R.id.search_empty)
    }
    /**
     * Backing list handed to the adapter; click positions index into this list, so it must always
     * match what is shown.
     */
    private val stockList = ArrayList<Stock>()


    /**
     * Read by every search query; set from the intent, then possibly replaced in initBaseView and
     * on every tab change.
     */
    private lateinit var market: String
    /**
     * Subscription of the latest request, kept so the next search can cancel it.
     */
    private var searchDisposable: Disposable? = null

    private val searchEditText by searchEditTextLazy
    private val clearView by clearViewLazy
    private val cancelView by cancelViewLazy
    private val contentLayout by  contentLayoutLazy
    private val recyclerView by recyclerViewLazy
    private val emptyView by emptyViewLazy
    private lateinit var adapter: DailyMarginSearchAdapter

    companion object {
        private const val KEY_MARKET = "key_market"
        private const val MARKET_HK = "hk"
        private const val MARKET_US = "us"
    }

    /**
     * Replaces the list contents, with null treated as no results, and shows the empty view
     * whenever the adapter ends with zero items.
     */
    private fun setResults(results: List<Stock>?) {
        stockList.clear()
        results?.let { stockList.addAll(it) }
        adapter.setDataList(stockList)

        if (adapter.itemCount == 0) {
            showEmptyState()
        } else {
            showResults()
        }
    }

    private fun showEmptyState() {
        emptyView.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
    }

    private fun showResults() {
        emptyView.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE
    }

    /**
     * A key that no longer equals the box's text is dropped, so only the text now in the box is
     * searched.
     */
    private fun search(key: String) {
        if (!TextUtils.equals(key, searchEditText.text.toString())) {
            return
        }

        // Replies are later matched against this stored keyword to discard answers for older text.
        adapter.setSearchKeyword(key)

        // 上次请求未释放时，先释放，延迟200毫秒再请求
        var futureTime: Long = 0
        // A request still in flight is cancelled here, so its answer never arrives under a new
        // keyword or market.
        if (searchDisposable != null) {
            if (!searchDisposable!!.isDisposed) {
                searchDisposable!!.dispose()
                // The delay applies only when a pending request was cancelled: the first search
                // starts at once, and a search made while another is in flight waits 200 ms.
                futureTime = 200
            }
        }


        // The query names only the current market, so switching tabs must search again to refresh
        // the list.
        val stream: StocksStream = QuoteManager.buildStocksStream(
            key, 0, 50, arrayOf(market),
            null, intArrayOf(1), null, null, 2, null, null, null
        )

        // With delaySubscription, the disposable passed to onSubscribe covers the delay too, so a
        // later search can cancel a request before it is even sent. observeOn makes the callbacks
        // run on the main thread, where the views are changed.
        QuoteModelHelper.getQuoteManager().requestStream(stream)
            .delaySubscription(futureTime, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleNextObserver<StocksStream>() {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    Tip.showToastResId(R.string.network_error_try_again)
                }

                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    searchDisposable = d
                }

                override fun onSuccess(response: StocksStream) {
                    super.onSuccess(response)
                    // A successful reply is shown only if its keyword still matches the adapter's.
                    // For example, a reply for "ab" arriving after the keyword became "abc" clears
                    // the list instead.
                    if (response.isSuccessed) {
                        val keyword = response.keyword
                        if (keyword == adapter.getSearchKeyword() && response.stocks != null) {
                            val resultStocks = ArrayList<Stock>()
                            for (stock in response.stocks) {
                                resultStocks.add(stock!!)
                            }
                            setResults(resultStocks)
                        } else {
                            setResults(null)
                        }
                    } else {
                        // A failed reply always empties the list; the toast is skipped when there
                        // is no error object or its code is 806000.
                        setResults(null)
                        // 提示网络失败，请重试
                        if (response.error != null
                            && response.error.errorCode != 806000
                        ) {
                            Tip.showToastResId(R.string.network_error_try_again)
                        }
                    }
                }
            })
    }

    /**
     * The stock is taken from stockList by position, not from the passed item, and positions
     * outside the list are ignored.
     */
    private fun onStockClicked(position: Int, item: Stock) {
        if (position >= 0 && position < stockList.size) {
            val s = stockList[position]
            SingleManager.getRxBus().post(StockSelectEvent(s))
            finish()
        }
    }

    override fun getBundleData() {
        super.getBundleData()
        // A missing market extra falls back to "hk".
        market = intent.getStringExtra(KEY_MARKET) ?: MARKET_HK
    }

    /**
     * Builds one fragment and one tab per market: both HK and US when the user has both intraday
     * accounts, only HK when only HK qualifies, and otherwise only US.
     */
    override fun initBaseView() {
        super.initBaseView()
        val baseFragmentArrayList: MutableList<BaseFragment>
        val tabs: Array<String>
        val tabMarkets: Array<String>
        if (SingleManager.getUserInfo().isIntradayAccount(MARKET_HK) && SingleManager.getUserInfo()
                .isIntradayAccount(MARKET_US)
        ) {
            baseFragmentArrayList = mutableListOf(
                DailyMarginStockFragment.newInstance(MARKET_HK),
                DailyMarginStockFragment.newInstance(MARKET_US)
            )
            tabs = arrayOf(ResourceUtils.getString(R.string.hk_stock), ResourceUtils.getString(R.string.us_stock))
            tabMarkets = arrayOf(MARKET_HK, MARKET_US)
        } else if (SingleManager.getUserInfo().isIntradayAccount(MARKET_HK)) {
            baseFragmentArrayList = mutableListOf(DailyMarginStockFragment.newInstance(MARKET_HK))
            tabs = arrayOf(ResourceUtils.getString(R.string.hk_stock))
            tabMarkets = arrayOf(MARKET_HK)
        } else {
            baseFragmentArrayList = mutableListOf(DailyMarginStockFragment.newInstance(MARKET_US))
            tabs = arrayOf(ResourceUtils.getString(R.string.us_stock))
            tabMarkets = arrayOf(MARKET_US)
        }

        // stockCodeText holds the fragment pager, and totalFeeText is given that pager and the tab
        // titles.
        mViewBinding.stockCodeText.adapter = FragmentAdapter(supportFragmentManager, baseFragmentArrayList)
        mViewBinding.totalFeeText.setViewPager(mViewBinding.stockCodeText, tabs)
        // A market without a tab of its own searches the first tab's market.
        if (market !in tabMarkets) market = tabMarkets[0]
        // For example, market "us" with only the HK tab becomes "hk", so tab index 0 is selected.
        mViewBinding.totalFeeText.setCurrentTab(tabMarkets.indexOf(market))

        mViewBinding.stockCodeText.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // The list stays hidden until the new market's reply arrives. The search runs with the
            // current text, even when it is empty, and cancels any request still pending for the
            // previous market.
            override fun onPageSelected(position: Int) {
                market = tabMarkets[position]
                recyclerView.visibility = View.GONE
                search(searchEditText.text.toString())
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        // Setting empty text triggers the watcher's empty branch, which hides the content and
        // clears the list.
        clearView.setOnClickListener {
            searchEditText.setText("")
        }
        // Clearing focus also hides this cancel button through the focus listener, and the
        // keyboard is closed as well.
        cancelView.setOnClickListener {
            searchEditText.setText("")
            searchEditText.clearFocus()
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(searchEditText.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }

        searchEditText.setOnFocusChangeListener { v: View?, hasFocus: Boolean ->
            cancelView.visibility = if (hasFocus) View.VISIBLE else View.GONE
        }
        searchEditText.addTextChangedListener(object : SimpleTextWatcher() {
            // Every non-empty edit starts a new search, and the delay in search() limits
            // back-to-back requests. Empty text empties the list but does not cancel a request
            // that is already pending.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (!TextUtils.isEmpty(s)) {
                    clearView.visibility = View.VISIBLE
                    contentLayout.visibility = View.VISIBLE
                    search(s.toString())
                } else {
                    clearView.visibility = View.GONE
                    contentLayout.visibility = View.GONE
                    stockList.clear()
                    adapter.setDataList(stockList)
                    adapter.notifyDataSetChanged()
                }
            }
        })
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = DailyMarginSearchAdapter(this)
        recyclerView.adapter = adapter
        // Clicks pass the row position, and onStockClicked reads the stock from stockList at that
        // position.
        adapter.setOnItemClickListener { position, item ->
            onStockClicked(position, item as Stock)
        }


    }
}
