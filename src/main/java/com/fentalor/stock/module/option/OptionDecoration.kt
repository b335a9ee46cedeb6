/*
 * Draws a horizontal rule and a price label over a strike list, marking where the underlying's
 * last price falls among the strikes. The host hands in the quote. Each redraw looks up the first
 * row whose strike exceeds the price and draws along that row's top edge, so nothing appears while
 * that row is off screen.
 */
package com.fentalor.stock.module.option

import android.graphics.Canvas
import android.graphics.Paint
import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.R
import com.fentalor.stock.module.option.adapter.OptionChainListAdapter
import com.fentalor.stock.utils.ResourceUtils
import com.yx.basic.utils.UIUtil
import com.yx.quote.domainmodel.model.quote.QuoteInfo
import java.util.Locale

/**
 * The underlying's price as a line between the two strikes it lies between, labelled with it.
 */
class OptionDecoration(private val list: OptionChainListAdapter.OptionChainList) : RecyclerView.ItemDecoration() {

    private var quoteInfo: QuoteInfo? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ResourceUtils.getColor(R.color.colorPrimary)
        textSize = UIUtil.sp2px(10f).toFloat()
        strokeWidth = UIUtil.dip2px(1f).toFloat()
    }

    fun getQuoteInfo(): QuoteInfo? = quoteInfo

    fun setQuoteInfo(quoteInfo: QuoteInfo?) {
        this.quoteInfo = quoteInfo
    }

    /**
     * True with no price, or a price outside the strikes listed.
     */
    fun isPriceLineHidden(): Boolean = linePosition() < 0

    /**
     * The row above which the line runs: the first whose strike is over the price.
     */
    private fun linePosition(): Int {
        // A missing quote or missing quote data gives -1, which hides the line.
        val price = quoteInfo?.quote_data?.now ?: return -1
        // Example: with strikes 10, 12 and 14, a price of 11 gives row 1, and a price of 12 gives
        // row 2. A price of 9 gives -1, and so does 15, which finds no higher strike.
        if (list.size() == 0 || price < list[0].strikePrice) return -1
        for (i in 1 until list.size()) {
            if (list[i].strikePrice > price) return i
        }
        return -1
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val position = linePosition()
        // A row that is not laid out has no holder, so nothing is drawn for it.
        val holder = parent.findViewHolderForAdapterPosition(position) ?: return
        val y = holder.itemView.top.toFloat()
        c.drawLine(0f, y, parent.width.toFloat(), y, paint)
        // The label sits 2dp above the rule and 4dp from the left edge. Locale.ROOT keeps the
        // decimal point a dot.
        c.drawText(String.format(Locale.ROOT, "%.2f", quoteInfo?.quote_data?.now), UIUtil.dip2px(4f).toFloat(),
            y - UIUtil.dip2px(2f), paint)
    }
}
