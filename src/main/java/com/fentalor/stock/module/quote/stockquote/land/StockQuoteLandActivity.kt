package com.fentalor.stock.module.quote.stockquote.land

import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.fentalor.stock.R
import com.yx.basic.base.BaseActivity
import com.yx.quote.domainmodel.model.Stock

/**
 * The detail page turned sideways: the stock of the list at the position.
 */
class StockQuoteLandActivity : BaseActivity() {

    private val stocks = ArrayList<Stock>()

    private var position = 0

    override fun getLayoutId(): Int = R.layout.activity_stock_quote_land

    override fun getBundleData() {
        intent.getStringArrayListExtra(KEY_STOCKS)?.mapNotNullTo(stocks) { Stock.newStock(it) }
        position = intent.getIntExtra(KEY_POSITION, 0)
    }

    override fun initBaseView() {
        val stock = stocks.getOrNull(position) ?: return finish()
        findViewById<TextView>(R.id.land_title).text = "${stock.code}.${stock.market.uppercase()}"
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
