/*
 * Shows a held list of intraday-margin stocks; assigning dataList replaces the list and redraws
 * all rows. Taps and long presses report the row's current adapter position to an optional
 * ItemClickListener. The listener can then fetch the row's item with getItem.
 */
package com.fentalor.stock.module.quote.optional.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.R
import com.fentalor.stock.module.trade.api.response.DailyMarginStockResp
import com.fentalor.stock.views.hvscroll.ItemClickListener
import java.util.Locale

/**
 * The rows of the intraday-margin list: the stock, its price once quoted, and its lowest balance.
 */
class OptStockListAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var dataList: MutableList<DailyMarginStockResp> = mutableListOf()
        set(value) {
            // Only reassignment redraws; adding to or removing from the current list in place does
            // not notify.
            field = value
            notifyDataSetChanged()
        }

    private var itemListener: ItemClickListener? = null

    fun setOnItemListener(listener: ItemClickListener) {
        itemListener = listener
    }

    fun getItem(position: Int): DailyMarginStockResp = dataList[position]

    override fun getItemCount(): Int = dataList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_intraday_stock, parent, false)
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = dataList[position]
        val view = holder.itemView
        view.findViewById<TextView>(R.id.stock_name)!!.text = item.stockName
        // The market is uppercased with Locale.ROOT, so the device locale cannot change its
        // letters.
        view.findViewById<TextView>(R.id.stock_code)!!.text = "${item.stockCode} ${item.lowerMarket.uppercase(Locale.ROOT)}"
        val now = item.quote?.quote_data?.now
        // Without a quote or quote data the price shows "--"; otherwise it gets three decimals, so
        // 8.1 shows as "8.100".
        view.findViewById<TextView>(R.id.tv_price)!!.text = if (now == null) "--" else String.format(Locale.ROOT, "%.3f", now)
        // Grouped with commas and two decimals, so 1234567.5 shows as "1,234,567.50".
        view.findViewById<TextView>(R.id.tv_low_limit)!!.text = String.format(Locale.ROOT, "%,.2f", item.lowLimitBalance)
        // The position is read at click time, so a row that moved since binding reports its
        // current index; while the adapter is changing it can be NO_POSITION.
        view.setOnClickListener { itemListener?.onItemClick(holder.bindingAdapterPosition) }
        // With no listener set the long press returns false and is not consumed.
        view.setOnLongClickListener { itemListener?.onItemLongClick(holder.bindingAdapterPosition) ?: false }
    }
}
