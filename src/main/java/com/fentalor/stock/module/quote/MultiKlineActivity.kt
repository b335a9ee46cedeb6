/*
 * Shows a title and a chart row for each stock passed in the intent, with one request per stock.
 * Rows are added in the given order before any data arrives, so the layout order never depends on
 * which response returns first. Each response fills only its own row.
 */
package com.fentalor.stock.module.quote

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.fentalor.stock.R
import com.fentalor.stock.module.quote.view.stockdetail.StockChartCanvas
import com.yx.basic.base.BaseActivity
import com.yx.basic.common.SingleManager
import com.yx.basic.model.quote.QuoteModelHelper
import com.yx.basic.utils.log.YXLog
import com.yx.quote.domainmodel.model.Stock
import java.util.Locale

/**
 * The daily K-lines of the stocks to compare, one under the other, each with its change over the
 * bars shown.
 */
class MultiKlineActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_multi_kline

    override fun initBaseView() {
        val list = findViewById<LinearLayout>(R.id.multi_kline_list)
        // A missing extra gives an empty list and a blank screen.
        val stocks = intent.getParcelableArrayListExtra<Stock>(KEY_STOCKS) ?: arrayListOf()
        for (stock in stocks) {
            val row = LayoutInflater.from(this).inflate(R.layout.item_multi_kline, list, false)
            list.addView(row)
            val title = row.findViewById<TextView>(R.id.multi_kline_title)
            // The name shows alone until bars arrive, and stays that way if the request fails or
            // returns no bars.
            title.text = stock.name
            QuoteModelHelper.getQuoteHttpLoader().queryKLineDatas(
                stock, "7", "0", "1", "60",
                SingleManager.getUserInfo().getQuotePermission(stock.market)
            ).compose(bindToLifecycle()).subscribe({ response ->
                val bars = response.data?.toKLineDatas()
                if (response.isSuccess && !bars.isNullOrEmpty()) {
                    row.findViewById<StockChartCanvas>(R.id.multi_kline_chart).setKLine(bars)
                    // Runs from the first bar's open to the last bar's close: an open of 10 and a
                    // close of 11 give +10.00%.
                    val change = (bars.last().close / bars.first().open - 1) * 100
                    title.text = String.format(Locale.ROOT, "%s  %+.2f%%", stock.name, change)
                }
            }, { YXLog.e(TAG, it) })
        }
    }

    companion object {
        private const val KEY_STOCKS = "key_stocks"

        @JvmStatic
        fun launch(context: Context, stocks: ArrayList<Stock>) {
            // The list travels as Parcelables under KEY_STOCKS and is read back under the same key
            // in initBaseView.
            context.startActivity(Intent(context, MultiKlineActivity::class.java).putParcelableArrayListExtra(KEY_STOCKS, stocks))
        }
    }
}
