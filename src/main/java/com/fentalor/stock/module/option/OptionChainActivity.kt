/*
 * Shows the option chain of the underlying stock passed in the start intent. The underlying, the
 * maturity period type, the chosen maturity date, the live quote and the picked chain length are
 * written into an OptionChainViewModel scoped to this activity, so fragments hosted here can
 * obtain the same instance. getBundleData must fill the stock before initBaseView builds the views
 * and seeds the model. initBaseData then requests the maturity dates and starts watching the
 * underlying's quote. The chain length picked is also saved in shared preferences, so it is shown
 * again on the next start.
 */
package com.fentalor.stock.module.option

import android.content.Context
import android.content.Intent
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.fentalor.stock.R
import com.fentalor.stock.module.option.fragment.OptionChainListFragment
import com.fentalor.stock.utils.MarketUtils
import com.fentalor.stock.utils.ResourceUtils
import com.fentalor.stock.views.YxSlidingTabLayout
import com.fentalor.stock.views.TitleBar
import com.yx.basic.base.BaseActivity
import com.yx.basic.common.SingleManager
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.common.rx.SingleNextObserver
import com.yx.basic.model.quote.QuoteModelHelper
import com.yx.basic.utils.DateUtil
import com.yx.basic.utils.SharedPrefsUtils
import com.yx.basic.utils.UIUtil
import com.yx.quote.domainmodel.manager.QuoteManager
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.stream.OptionChainStream
import com.yx.quote.domainmodel.stream.RealtimeStream
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import com.trello.rxlifecycle4.android.ActivityEvent
import java.util.Locale

/**
 * The option chain of an underlying: its live price, a tab per maturity, the chain length
 * picker, and the calls and puts of the chosen maturity on two pages.
 */
class OptionChainActivity : BaseActivity() {

    companion object {
        private const val KEY_STOCK = "key_stock"
        private const val KEY_SHOW_SEARCH = "key_show_search"
        private const val KEY_FROM_TRADE = "from_trade"
        /**
         * Public, so the saved chain length can be read elsewhere under the same key.
         */
        const val KEY_CHAIN_LEN = "key_option_chain_page_count"
        /**
         * The lengths offered in the popup, in display order. 0 is the "all" choice, which
         * lenLabel labels separately.
         */
        private val CHAIN_LENGTHS = intArrayOf(0, 6, 10, 14)

        /**
         * @param showSearch true offers the search for another underlying
         */
        @JvmStatic
        fun start(context: Context, stock: Stock, showSearch: Boolean, fromTrade: Int) {
            // The stock travels as a parcelable extra. getBundleData reads it back with a non-null
            // assertion.
            context.startActivity(
                Intent(context, OptionChainActivity::class.java)
                    .putExtra(KEY_STOCK, stock)
                    .putExtra(KEY_SHOW_SEARCH, showSearch)
                    .putExtra(KEY_FROM_TRADE, fromTrade)
            )
        }
    }

    private lateinit var stock: Stock
    private var showSearch = false
    private var fromTrade = 0
    private lateinit var viewModel: OptionChainViewModel
    private lateinit var maturityGroup: RadioGroup
    private lateinit var chainLenText: TextView
    /**
     * Built on first use in showLimitPopup, after the activity can resolve strings. Each item
     * holds a length, its label and its index: index 1 is length 6, labelled "6".
     */
    private val limitItems by lazy {
        CHAIN_LENGTHS.mapIndexed { i, len -> OptionLimitPopup.OptionLimitItem(len, lenLabel(len), i) }
    }

    override fun getLayoutId(): Int = R.layout.activity_option_chain

    override fun getBundleData() {
        // Throws here if the intent carries no stock, before any view is set up.
        stock = intent.getParcelableExtra(KEY_STOCK)!!
        showSearch = intent.getBooleanExtra(KEY_SHOW_SEARCH, false)
        fromTrade = intent.getIntExtra(KEY_FROM_TRADE, 0)
    }

    override fun initBaseView() {
        viewModel = ViewModelProvider(this).get(OptionChainViewModel::class.java)
        // The model is seeded before the call and put pages are set up below.
        viewModel.optionRelatedStock.value = stock
        viewModel.maturityPeriodTypeLiveData.value = 0
        findViewById<TitleBar>(R.id.title_bar).setTitle("${stock.name} ${stock.code}")
        val search = findViewById<TextView>(R.id.tv_search)
        search.visibility = if (showSearch) TextView.VISIBLE else TextView.GONE
        search.setOnClickListener {
            startActivity(Intent(this, OptionSearchActivity::class.java).putExtra(KEY_FROM_TRADE, fromTrade))
        }
        chainLenText = findViewById(R.id.tv_chain_len)
        chainLenText.setOnClickListener { showLimitPopup() }
        // The saved length (0, meaning all, when nothing was saved) only sets the label here.
        // optionChainLen is written only when a length is picked from the popup.
        showChainLen(SharedPrefsUtils.getTools().getInteger(KEY_CHAIN_LEN, 0))

        maturityGroup = findViewById(R.id.rg_maturity)
        // On every change, all buttons are recoloured and the checked button's tag, set in
        // loadMaturities, is written to the model as a Long.
        maturityGroup.setOnCheckedChangeListener { group, checkedId ->
            for (i in 0 until group.childCount) {
                val button = group.getChildAt(i) as RadioButton
                button.setTextColor(ResourceUtils.getColor(if (button.id == checkedId) R.color.colorPrimary else R.color.dark_default_text_color))
                if (button.id == checkedId) viewModel.maturityDateLiveData.value = button.tag as Long
            }
        }
        val pager = findViewById<ViewPager>(R.id.view_pager)
        // Only the visible page is resumed. Page 0 holds the calls and page 1 the puts.
        pager.adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount(): Int = 2

            // Called only when the fragment manager holds no page for that position yet. The first
            // argument is true for the call page.
            override fun getItem(position: Int): Fragment =
                OptionChainListFragment.newInstance(position == 0, true, fromTrade)

            override fun getPageTitle(position: Int): CharSequence =
                getString(if (position == 0) R.string.option_call else R.string.option_put)
        }
        findViewById<YxSlidingTabLayout>(R.id.tab_option_type).setViewPager(pager)
    }

    override fun initBaseData() {
        loadMaturities()
        watchUnderlying()
    }

    /**
     * The maturities on offer come with the nearest maturity's chain; a button each, the nearest
     * checked.
     */
    private fun loadMaturities() {
        QuoteModelHelper.getQuoteManager()
            .requestStream(QuoteManager.buildOptionChainStream(stock, 0, 0.0, 1, 2, 0))
            .compose(bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleNextObserver<OptionChainStream>() {
                override fun onSuccess(t: OptionChainStream) {
                    super.onSuccess(t)
                    // A null list adds no buttons, so the group stays empty.
                    for (date in t.maturityDates ?: emptyList()) {
                        val button = RadioButton(this@OptionChainActivity)
                        // Ids are counted before each add, so they run 1, 2, 3 in order of
                        // arrival: the third date sees two children and gets id 3. Id 1 is
                        // therefore the first date, which check(1) below selects.
                        button.id = maturityGroup.childCount + 1
                        button.tag = date
                        button.buttonDrawable = null
                        button.setPadding(UIUtil.dip2px(12f), 0, UIUtil.dip2px(12f), 0)
                        // The label rewrites the date's digits from yyyyMMdd to yyyy-MM-dd, while
                        // the tag keeps the raw value for the check listener.
                        button.text = DateUtil.changeDateFormat(date.toString(), "yyyyMMdd", "yyyy-MM-dd")
                        maturityGroup.addView(button)
                    }
                    // check fires the listener above, which publishes the first date to the model.
                    // With no dates nothing is checked, and no date is published.
                    if (maturityGroup.childCount > 0) maturityGroup.check(1)
                }
            })
    }

    private fun watchUnderlying() {
        // The quote permission for the underlying's market is read once, when the watch starts.
        val permission = SingleManager.getUserInfo().getQuotePermission(stock.market)
        // The watch lasts until the activity is destroyed, not merely stopped. Failed or empty
        // updates are dropped by the filter before they reach the main thread.
        QuoteModelHelper.getQuoteManager()
            .beginWatchStream(QuoteManager.buildRealtimeStream(listOf(stock), 1, permission), 0)
            .filter { it.isSuccessed && it.infos.isNotEmpty() }
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NextObserver<RealtimeStream>() {
                override fun onNext(t: RealtimeStream) {
                    // Only the first info is read, since the stream watches the single underlying.
                    val info = t.infos[0]
                    val quote = info.quote_data
                    findViewById<TextView>(R.id.tv_price).apply {
                        // Locale.ROOT keeps a dot as the decimal separator whatever the device
                        // language: now 12.3 shows "12.30".
                        text = String.format(Locale.ROOT, "%.2f", quote.now)
                        setTextColor(MarketUtils.getPriceColor(quote.change))
                    }
                    findViewById<TextView>(R.id.tv_change).apply {
                        // The + flag always prints a sign: change 0.5 with roc 4.2 shows "+0.50
                        // +4.20%".
                        text = String.format(Locale.ROOT, "%+.2f %+.2f%%", quote.change, quote.roc)
                        setTextColor(MarketUtils.getPriceColor(quote.change))
                    }
                    // The whole info goes to the model on every update, after the header is
                    // redrawn.
                    viewModel.optionRelatedQuote.value = info
                }
            })
    }

    private fun showLimitPopup() {
        // The current choice is matched by value against the saved length. A saved value not in
        // CHAIN_LENGTHS matches no item, and the popup gets null.
        val current = limitItems.find { it.value == SharedPrefsUtils.getTools().getInteger(KEY_CHAIN_LEN, 0) }
        val popup = OptionLimitPopup(this, limitItems, current)
        popup.setCallback { _, item ->
            val len = (item as OptionLimitPopup.OptionLimitItem).value
            // Saving comes first, so the next showLimitPopup marks this item as current.
            SharedPrefsUtils.getTools().saveInteger(KEY_CHAIN_LEN, len)
            showChainLen(len)
            viewModel.optionChainLen.value = len
        }
        popup.showAsDropDown(chainLenText)
    }

    private fun showChainLen(len: Int) {
        chainLenText.text = getString(R.string.option_chain_len, lenLabel(len))
    }

    /**
     * 0 is shown with the "all" string and any other length as its number: 10 gives "10".
     */
    private fun lenLabel(len: Int): String = if (len == 0) getString(R.string.option_chain_all) else len.toString()
}
