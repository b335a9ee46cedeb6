/*
 * Shows one stock of a list in landscape and steps through the list. The launcher passes stock ids
 * and a start index as extras. getBundleData turns them into Stock objects, and initBaseView wires
 * the chart and the previous and next buttons. show then binds the chart, figures panel and title
 * to one StockDetailViewModel per stock. position is the index on screen and changes with each
 * step; origin keeps the starting index so that going back can report both.
 */
package com.fentalor.stock.module.quote.stockquote.land

import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.fentalor.stock.R
import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel
import com.fentalor.stock.module.quote.view.stockdetail.StockChartView
import com.fentalor.stock.module.quote.view.stockdetail.StockExtraPankouTraditionalView
import com.yx.basic.base.BaseActivity
import com.yx.basic.common.SingleManager
import com.yx.quote.domainmodel.model.Stock
import event.StockSwitchEvent
import java.util.Locale

/**
 * The detail page turned sideways: the chart of the stock at the position of the list, the
 * figures beside it, previous/next through the list. Going back tells the portrait page which
 * stock to show (StockSwitchEvent with the portrait stock's id and the new index).
 */
class StockQuoteLandActivity : BaseActivity() {

    private val stocks = ArrayList<Stock>()

    private var position = 0

    private var origin = 0

    private var viewModel: StockDetailViewModel? = null

    override fun getLayoutId(): Int = R.layout.activity_stock_quote_land

    override fun getBundleData() {
        // Ids that Stock.newStock can't turn into a stock are dropped, so stocks may be shorter
        // than the id list and the passed index may no longer fit it.
        intent.getStringArrayListExtra(KEY_STOCKS)?.mapNotNullTo(stocks) { Stock.newStock(it) }
        position = intent.getIntExtra(KEY_POSITION, 0)
        origin = position
    }

    override fun initBaseView() {
        // An empty list or an index out of range closes the page before any view is bound.
        if (position !in stocks.indices) {
            finish()
            return
        }
        val chart = findViewById<StockChartView>(R.id.land_chart)
        lifecycle.addObserver(chart)
        findViewById<TextView>(R.id.land_prev).setOnClickListener { show(position - 1) }
        findViewById<TextView>(R.id.land_next).setOnClickListener { show(position + 1) }
        show(position)
    }

    /**
     * Shows the stock at the index, wrapped into the list.
     */
    private fun show(index: Int) {
        // Wraps both ways. With three stocks, previous from 0 gives (-1 + 3) % 3 = 2, and next
        // from 2 gives (3 + 3) % 3 = 0.
        position = (index + stocks.size) % stocks.size
        val stock = stocks[position]
        // Detaches the previous stock's observer so its late quote updates can't overwrite views
        // that now show another stock.
        viewModel?.getQuoteInfoLiveData()?.removeObservers(this)
        // The model is keyed by stock id, so each stock gets its own model for the activity's
        // life, and coming back to a stock reuses that model.
        val model = ViewModelProvider(this)[stock.id, StockDetailViewModel::class.java]
        model.stock = stock
        viewModel = model
        val title = findViewById<TextView>(R.id.land_title)
        // Until the quote arrives the title is the code and the upper-cased market, e.g. code ABC
        // on market us gives ABC.US; the observer then puts the name in front.
        title.text = "${stock.code}.${stock.market.uppercase(Locale.ROOT)}"
        val chart = findViewById<StockChartView>(R.id.land_chart)
        val pankou = findViewById<StockExtraPankouTraditionalView>(R.id.land_pankou)
        chart.setViewModel(model)
        model.getQuoteInfoLiveData().observe(this) {
            title.text = "${it.stock.name}  ${stock.code}.${stock.market.uppercase(Locale.ROOT)}"
            chart.quoteInfoObserver.onChanged(it)
            pankou.quoteInfoObserver.onChanged(it)
        }
        model.loadQuoteInfo()
    }

    override fun onBackPressed() {
        // Reports the id of the stock the page started on, together with the index now shown.
        SingleManager.getRxBus().post(StockSwitchEvent(stocks[origin].id, position))
        super.onBackPressed()
    }

    companion object {
        private const val KEY_STOCKS = "key_stocks"
        private const val KEY_POSITION = "key_position"

        @JvmStatic
        fun startActivity(context: Context, ids: List<String>, position: Int, fromKline: Boolean) {
            context.startActivity(
                Intent(context, StockQuoteLandActivity::class.java)
                    .putStringArrayListExtra(KEY_STOCKS, ArrayList(ids))
                    .putExtra(KEY_POSITION, position)
            )
        }
    }
}
