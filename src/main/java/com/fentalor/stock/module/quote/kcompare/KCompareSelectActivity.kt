/*
 * Lets the user search for stocks, pick up to three of them, and draw their K-line data together
 * in a MultiKlineView. Typing feeds forwardSearch, and its results fill searchResults through
 * setSearchResults. Tapping a result toggles it in selectedStocks, which both adapters show. After
 * each change, refreshPermissionState runs. Unless it shows the permission prompt,
 * getMultiKlineData then loads one K-line series per selected stock, keyed by position, and passes
 * them to the chart when all requests complete. The prompt appears when a selected stock is an
 * index and the user's US index quote permission is not 2; its button walks the user through
 * login, account opening, statement or permission refresh.
 */
package com.fentalor.stock.module.quote.kcompare

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import compare.CompareStockItem
import com.fentalor.stock.R
import com.fentalor.stock.module.quote.MultiKlineActivity
import com.fentalor.stock.module.quote.view.MultiKlineView
import com.fentalor.stock.module.user.LoginActivity
import com.fentalor.stock.module.user.UsQuoteStatementActivity
import com.fentalor.stock.utils.ResourceUtils
import com.fentalor.stock.utils.UserUtil
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.SimpleTextWatcher
import com.fentalor.stock.views.state.StateLayout
import com.yx.basic.base.BaseActivity
import com.yx.basic.common.SingleManager
import com.yx.basic.common.feature.Feature
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.common.rx.SingleNextObserver
import com.yx.basic.model.http.engine.base.RxSchedulers
import com.yx.basic.model.quote.QuoteModelHelper
import com.yx.quote.conduct.http.api.response.KLineResponse
import com.yx.quote.conduct.http.api.response.QuoteHttpResponse
import com.yx.quote.domainmodel.manager.QuoteManager
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.model.quote.data.KLineData
import com.yx.quote.domainmodel.stream.StocksStream
import route.RouteNavigator
import feature.FeatureSwitch
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import market.MarketStatFormatter
import java.util.concurrent.TimeUnit

class KCompareSelectActivity : BaseActivity() {

    /**
     * Each view is looked up once, on first access, and then cached; reading one before the layout
     * is set would fail its non-null type.
     */
    private val searchKeyEditText: EditText by lazy { findViewById(R.id.search_key_et) }

    private val searchClearIv: ImageView by lazy { findViewById(R.id.search_clear_iv) }
    private val searchRecycler: RecyclerView by lazy { findViewById(R.id.rv_stock_search) }
    private val selectedRecycler: RecyclerView by lazy { findViewById(R.id.rv_stock_selected) }
    private val emptyView: View by lazy { findViewById(R.id.tv_empty) }
    private val selectedTitleGroup: Group by lazy { findViewById(R.id.group_selected_title) }
    private val multiKlineView: MultiKlineView by lazy { findViewById(R.id.multi_kline_view) }
    private val toLandIv: ImageView by lazy { findViewById(R.id.iv_to_land) }
    private val stateLayout: StateLayout by lazy { findViewById(R.id.state_layout) }
    private val noPermissionLayout: View by lazy { findViewById(R.id.no_permission_layout) }
    private val bgIv: ImageView by lazy { findViewById(R.id.bg_iv) }
    private val tipsTv: TextView by lazy { findViewById(R.id.tips_tv) }
    private val btnTv: TextView by lazy { findViewById(R.id.btn_tv) }

    /**
     * Assigned in initSearchList; any access before that throws.
     */
    private lateinit var searchAdapter: KSearchAdapter
    /**
     * Subscription of the latest search; forwardSearch reads its disposed state to choose the
     * delay for the next request.
     */
    private var searchDisposable: Disposable? = null
    /**
     * Backing list handed to searchAdapter; it is cleared and refilled in place, never replaced.
     */
    private val searchResults: MutableList<CompareStockItem> = mutableListOf()

    private lateinit var selectedAdapter: KSearchAdapter
    /**
     * Ordered selection, also given as-is to selectedAdapter; the only size limit is the check for
     * three in onSearchItemClick. Its order defines the keys of klineResults and the stock order
     * passed to the chart.
     */
    private val selectedStocks: MutableList<CompareStockItem> = mutableListOf()

    private val quoteLoader = QuoteModelHelper.getQuoteHttpLoader()
    /**
     * K-line series keyed by position in selectedStocks; every position is seeded with an empty
     * list before loading, so a stock with no usable response still has an entry.
     */
    private val klineResults = mutableMapOf<Int, List<KLineData>>()
    private var klineDisposable: Disposable? = null

    /**
     * A null stockId starts the screen with nothing preselected.
     */
    companion object Launcher {
        @JvmStatic
        fun start(context: Context, stockId: String?) {
            val intent = Intent(context, KCompareSelectActivity::class.java)
            intent.putExtra("key_stock_id", stockId)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_k_compare_search
    }

    override fun initBaseView() {
        super.initBaseView()
        searchClearIv.setOnClickListener { onClearClick(it) }

        btnTv.setOnClickListener { onOpenAccountClick(it) }

        // Non-empty text starts a search; empty text cancels any pending search and resets the
        // list, clear icon and empty view.
        searchKeyEditText.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (!TextUtils.isEmpty(s)) {
                    searchClearIv.visibility = View.VISIBLE
                    forwardSearch(s.toString())
                } else {
                    // Disposing first keeps a late response from refilling the list that is
                    // cleared below.
                    searchDisposable?.dispose()
                    searchAdapter.setKeyword("")
                    searchClearIv.visibility = View.GONE
                    emptyView.visibility = View.VISIBLE
                    searchResults.clear()
                    searchAdapter.setDataList(searchResults)
                    searchAdapter.notifyDataSetChanged()
                }
            }
        })

        multiKlineView.setOnClickListener { onMultiKlineViewClick(it) }
        toLandIv.setOnClickListener { onToLandClick(it) }

        initSearchList()
        initSelectedList()
    }

    override fun onResume() {
        super.onResume()
        refreshPermissionState()
    }

    /**
     * Keywords can arrive after the field has changed again, so only the text currently in the
     * field is searched.
     */
    private fun forwardSearch(keyword: String) {
        // Ignore stale keywords that no longer match the input field
        if (!TextUtils.equals(keyword, searchKeyEditText.text.toString())) {
            return
        }
        searchAdapter.setKeyword(keyword)
        // Cancel a running search and delay the next one a little
        val delay = if (searchDisposable?.isDisposed == false) {
            searchDisposable?.dispose()
            200L
        } else {
            0L
        }
        // The searched markets and excluded types come from the feature strategy.
        val excludeArray = SingleManager.getFeatureStrategy().excludeType3.toIntArray()
        val stream = QuoteManager.buildStocksStream(
            keyword, 0, 50,
            SingleManager.getFeatureStrategy().searchMarket.toTypedArray(), null, null, null, null, 0, null, null, excludeArray
        )
        // Set only when OPTIONAL_ZHT is supported and OPTIONAL_CN is not.
        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.OPTIONAL_ZHT) && !SingleManager.getFeatureStrategy().isSupportFeature(Feature.OPTIONAL_CN)) {
            stream.excludeNotSHSC = 1
        }
        // delaySubscription postpones the request itself. observeOn moves results to the main
        // thread so the adapter can be updated.
        QuoteModelHelper.getQuoteManager()
            .requestStream(stream)
            .delaySubscription(delay, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleNextObserver<StocksStream>() {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    Tip.showToastResId(R.string.network_error_try_again)
                }

                // Keeping the disposable from subscription time lets the next keystroke cancel
                // this search, even during its delay.
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    searchDisposable = d
                }

                override fun onSuccess(stocksStream: StocksStream) {
                    super.onSuccess(stocksStream)
                    if (stocksStream.isSuccessed) {
                        val keyword = stocksStream.keyword
                        // A response whose keyword differs from the adapter's current keyword, or
                        // that has no stocks, clears the list instead of showing stale rows.
                        if (keyword == searchAdapter.getKeyword() && stocksStream.stocks != null) {
                            val items = ArrayList<CompareStockItem>()
                            stocksStream.stocks.forEach {
                                val item = CompareStockItem(it)
                                // Fresh items get their selected flag by id match, so re-searching
                                // still marks stocks already chosen.
                                item.selected = selectedStocks.any { selected ->
                                    selected.stock.id == it.id
                                }
                                items.add(item)
                            }
                            setSearchResults(items)
                        } else {
                            setSearchResults(null)
                        }
                    } else {
                        setSearchResults(null)
                        // An error with code 806000 clears the list without a toast.
                        if (stocksStream.error != null && stocksStream.error.errorCode != 806000) {
                            Tip.showToastResId(R.string.network_error_try_again)
                        }
                    }
                }
            })
    }

    private fun onClearClick(view: View) {
        searchKeyEditText.setText("")
    }

    /**
     * Toggles an item. Example: with three selected, tapping an unselected result shows the max
     * toast and changes nothing, while tapping a selected one always removes it.
     */
    private fun onSearchItemClick(i: Int, kCompareStock: CompareStockItem) {
        val selected = kCompareStock.selected
        if (selected) {
            selectedStocks.remove(kCompareStock)
            kCompareStock.selected = false
        } else {
            if (selectedStocks.size >= 3) {
                Tip.showErrorToastRes(R.string.charts_stock_select_max)
                return
            }
            selectedStocks.add(kCompareStock)
            kCompareStock.selected = true
        }
        searchAdapter.notifyDataSetChanged()
        selectedAdapter.setDataList(selectedStocks)
        selectedAdapter.notifyDataSetChanged()
        selectedTitleGroup.visibility = if (selectedStocks.isEmpty()) View.GONE else View.VISIBLE
        // The chart area is hidden while nothing is selected.
        stateLayout.visibility = if (selectedStocks.isEmpty()) View.GONE else View.VISIBLE

        // When the permission prompt is shown, loading is skipped.
        if (refreshPermissionState()) return
        getMultiKlineData()
    }

    /**
     * Removal from the selected list must also clear the flag on the matching search row, found by
     * equality, so the search list stays in step.
     */
    private fun onSelectedItemRemoved(i: Int, kCompareStock: CompareStockItem) {
        selectedStocks.remove(kCompareStock)
        selectedAdapter.setDataList(selectedStocks)
        selectedAdapter.notifyDataSetChanged()
        val search = searchResults.find { it == kCompareStock }
        search?.selected = false
        searchAdapter.notifyDataSetChanged()
        selectedTitleGroup.visibility = if (selectedStocks.isEmpty()) View.GONE else View.VISIBLE
        stateLayout.visibility = if (selectedStocks.isEmpty()) View.GONE else View.VISIBLE

        if (refreshPermissionState()) return
        getMultiKlineData()
    }

    private fun onToLandClick(v: View) {
        // Opens the multi-chart screen with the selected stocks, in selection order.
        MultiKlineActivity.launch(this, ArrayList(selectedStocks.map { it.stock }))
    }

    private fun onMultiKlineViewClick(v: View) {
        MultiKlineActivity.launch(this, ArrayList(selectedStocks.map { it.stock }))
    }

    /**
     * Null is treated as an empty result. The empty view follows the adapter's item count after
     * the update.
     */
    private fun setSearchResults(kCompareStockList: MutableList<CompareStockItem>?) {
        searchResults.clear()
        if (kCompareStockList != null) {
            searchResults.addAll(kCompareStockList)
        }
        searchAdapter.setDataList(searchResults)
        if (searchAdapter.itemCount == 0) {
            showEmptyView()
        } else {
            hideEmptyView()
        }
    }

    private fun initSearchList() {
        searchAdapter = KSearchAdapter(this)
        searchRecycler.setAdapter(searchAdapter)
        searchAdapter.setOnItemClickListener { i, item ->
            onSearchItemClick(i, item as CompareStockItem)
        }
    }

    /**
     * A stock passed to start is preselected and loaded at once; its permission is checked when
     * onResume calls refreshPermissionState.
     */
    private fun initSelectedList() {
        val stockCanonical = intent.getStringExtra("key_stock_id")
        val stock = if (stockCanonical != null) Stock.newStock(stockCanonical) else null
        if (stock != null) {
            val fromStock = CompareStockItem(stock)
            fromStock.selected = true
            selectedStocks.add(fromStock)
            stateLayout.visibility = if (selectedStocks.isEmpty()) View.GONE else View.VISIBLE
            getMultiKlineData()
        }
        selectedAdapter = KSearchAdapter(this)
        selectedAdapter.setDataList(selectedStocks)
        selectedRecycler.setAdapter(selectedAdapter)
        selectedAdapter.setOnItemClickListener { i, item ->
            onSelectedItemRemoved(i, item as CompareStockItem)
        }
    }

    /**
     * Sends one request per selected stock and merges them. mergeDelayError lets every request
     * finish before an error is reported, so onComplete fires only when all succeed, and onError
     * otherwise.
     */
    private fun getMultiKlineData() {
        if (selectedStocks.isEmpty()) return
        // Cancelling the earlier load keeps its responses from writing into the map cleared below.
        klineDisposable?.dispose()
        klineResults.clear()
        val requests = ArrayList<Observable<QuoteHttpResponse<KLineResponse>>>()
        selectedStocks.forEachIndexed { index, selectedStock ->
            requests.add(
                quoteLoader.queryKLineDatas(
                    selectedStock.stock,
                    "7",
                    "0",
                    "1",
                    "220",
                    SingleManager.getUserInfo()
                        .getQuotePermission(selectedStock.stock.market)
                )
            )
            // Seeds position index so the chart receives a key for every selected stock.
            klineResults[index] = emptyList()
        }
        if (requests.isEmpty()) return
        stateLayout.showLoadingView()

        val instance = Observable.mergeDelayError(requests)
        instance.compose(RxSchedulers.io_main()).subscribe(object : NextObserver<QuoteHttpResponse<KLineResponse>>() {
            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                klineDisposable = d
            }

            // Merged responses arrive in any order, so each is matched back to its stock by code
            // and market.
            override fun onNext(t: QuoteHttpResponse<KLineResponse>) {
                super.onNext(t)
                val kLineResponse = t.data as KLineResponse?
                if (kLineResponse != null) {
                    val kLineDatas = kLineResponse.toKLineDatas()
                    if (kLineDatas != null) {
                        // Store the result under the position of the matching selected stock
                        val index = selectedStocks.indexOfFirst { item ->
                            val code = item.stock.code
                            val market = item.stock.market
                            code == kLineResponse.code && market == kLineResponse.market
                        }
                        // Example: with A, B, C selected, B's response is stored at key 1 even if
                        // it arrives first. A response matching no selected stock goes under key
                        // -1.
                        klineResults[index] = kLineDatas
                    }
                }
            }

            override fun onComplete() {
                super.onComplete()
                // The map and the stock list share positions, so the chart pairs each series with
                // its stock.
                stateLayout.showSuccessView()
                val kLineStockPairs = selectedStocks.map { it.stock }
                multiKlineView.setKLineNode(klineResults, kLineStockPairs)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                // Any failed request leaves the error state instead of a partial chart.
                stateLayout.showErrorView()
            }
        })
    }

    private fun showEmptyView() {
        emptyView.visibility = View.VISIBLE
    }

    private fun hideEmptyView() {
        emptyView.visibility = View.GONE
    }

    override fun isHideKeyboardOnOutEdit(): Boolean {
        return true
    }

    /**
     * Hides the soft keyboard using the search field's window token as the screen closes.
     */
    override fun finish() {
        super.finish()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(searchKeyEditText.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    /**
     * Checks each step in order and stops at the first one missing: login, then an opened account,
     * then the bit with value 2 of extendStatus, then a US index permission below the highest,
     * with the trade route as the fallback. Example: a logged-in user with an opened account but
     * that bit clear goes to the statement screen.
     */
    private fun onOpenAccountClick(view: View) {
        val isTrade = (SingleManager.getUserInfo().extendStatus and 2) == 2
        if (!SingleManager.getUserInfo().isLogin) {
            LoginActivity.start(this)
            return
        }
        if (!SingleManager.getUserInfo().isOpenedAccount) {
            RouteNavigator.navigate(this, "fentaLor-goto://main_trade")
            return
        }

        if (!isTrade) {
            UsQuoteStatementActivity.startForResult(this) { activity, requestCode, resultCode, data ->
                onStatementResult(activity, requestCode, resultCode, data)
            }
            return
        }
        if (SingleManager.getUserInfo().getUSIndexQuotePermission() < SingleManager.getUserInfo()
                .getHighestUSIndexQuotePermission()
        ) {
            // Refreshes user info and quote data, then re-evaluates the prompt through
            // onPermissionResult.
            UserUtil.refreshUserInfoAndQuote(this, true, this.bindToLifecycle<Any>()) { onPermissionResult(it) }
            return
        }
        RouteNavigator.navigate(this, "fentaLor-goto://main_trade")
    }

    /**
     * The result arguments are ignored; user info is always refreshed and the prompt re-evaluated.
     */
    private fun onStatementResult(
        activity: BaseActivity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        UserUtil.refreshUserInfoAndQuote(this, true, this.bindToLifecycle<Any>()) { onLoginResult(it) }

    }

    private fun onLoginResult(it: Any?) {
        refreshPermissionState()
    }

    private fun onPermissionResult(it: Any?) {
        refreshPermissionState()
    }

    /** Shows the permission prompt when a selected index lacks quote permission; returns true if shown. */
    private fun refreshPermissionState(): Boolean {
        // Only index stocks require permission, and only a US index quote permission of exactly 2
        // counts as granted. Example: one selected index with permission 1 makes hasPermission
        // false, shows the layout, and returns true.
        val findIndex = selectedStocks.any { MarketStatFormatter.isIndex(it.stock) }
        val isTrade = (SingleManager.getUserInfo().extendStatus and 2) == 2
        val hasPermission = !findIndex || SingleManager.getUserInfo().getUSIndexQuotePermission() == 2
        noPermissionLayout.visibility = if (hasPermission) View.GONE else View.VISIBLE

        if (!hasPermission) {
            // The texts follow the same order as onOpenAccountClick. If no branch matches, the
            // previous texts stay.
            if (!SingleManager.getUserInfo().isOpenedAccount) {
                tipsTv.text = ResourceUtils.getString(R.string.us_index_quote_open_account_tip)
                btnTv.text = ResourceUtils.getString(R.string.quote_open_account)
            } else if (!isTrade) {
                tipsTv.text = ResourceUtils.getString(R.string.quote_declare_tips)
                btnTv.text = ResourceUtils.getString(R.string.quote_declare)
            } else if (SingleManager.getUserInfo().getUSIndexQuotePermission() < SingleManager.getUserInfo()
                    .getHighestUSIndexQuotePermission()
            ) {
                tipsTv.text = ResourceUtils.getString(R.string.permission_msg_short)
                btnTv.text = ResourceUtils.getString(R.string.get_permission)
            }
            // With the feature switch off, the background image is replaced by the plain
            // foreground color.
            if (!FeatureSwitch.isEnabled()) {
                bgIv.setImageDrawable(null)
                bgIv.setBackgroundColor(ResourceUtils.getColor(R.color.colorForeground))
            }
        }
        return !hasPermission
    }
}
