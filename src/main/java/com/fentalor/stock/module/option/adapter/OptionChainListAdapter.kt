/*
 * Binds option chain rows to a RecyclerView. The inner list merges incoming items by code, keeps
 * them sorted by strike and refreshes the whole adapter after each change. The host sets the side
 * and the underlying price. A price change rebinds every row so the shading follows the price. A
 * click reports the row's current position through the callback, and findPositionByPrice lets the
 * host find the row nearest a price, for example to scroll there.
 */
package com.fentalor.stock.module.option.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.R
import com.fentalor.stock.utils.MarketUtils
import com.fentalor.stock.utils.ResourceUtils
import com.yx.basic.common.callback.OnCommonCallback
import com.yx.quote.domainmodel.model.option.OptionChainItem
import java.util.Locale
import kotlin.math.abs

/**
 * The rows of one side (1 calls, 2 puts) of an option chain, strike by strike: the strike, the
 * option's price and its change; in-the-money rows are shaded.
 */
class OptionChainListAdapter(private val recyclerView: RecyclerView) :
    RecyclerView.Adapter<OptionChainListAdapter.Holder>() {

    private val listData = OptionChainList()
    /**
     * Any value but 1 is shaded as puts.
     */
    private var optionType = 1
    /**
     * Stays 0 until set, and while it is not above 0 no row is shaded.
     */
    private var underlyingPrice = 0.0
    private var callback: OnCommonCallback<Int>? = null

    fun getListData(): OptionChainList = listData

    fun setOnItemClickCallback(callback: OnCommonCallback<Int>) {
        this.callback = callback
    }

    /**
     * This does not rebind rows, so set it before rows load or it takes effect only at the next
     * refresh.
     */
    fun setOptionType(optionType: Int) {
        this.optionType = optionType
    }

    fun setUnderlyingPrice(price: Double) {
        // An unchanged price skips the full rebind, so repeated ticks at one price cost no redraw.
        if (price != underlyingPrice) {
            underlyingPrice = price
            notifyDataSetChanged()
        }
    }

    fun getCenterPrice(): Double = underlyingPrice

    /**
     * The row whose strike is nearest the price; -1 with no rows.
     */
    fun findPositionByPrice(price: Double): Int {
        var position = -1
        for (i in 0 until listData.size()) {
            // The strict comparison keeps the earlier row on a tie: strikes 10 and 12 with a price
            // of 11 give row 0.
            if (position < 0 || abs(listData[i].strikePrice - price) < abs(listData[position].strikePrice - price)) {
                position = i
            }
        }
        return position
    }

    override fun getItemCount(): Int = listData.size()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_option_chain, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = listData[position]
        val quote = item.quote_data
        holder.strike.text = String.format(Locale.ROOT, "%.2f", item.strikePrice)
        holder.price.text = if (quote == null) "--" else String.format(Locale.ROOT, "%.2f", quote.now)
        holder.roc.text = if (quote == null) "--" else String.format(Locale.ROOT, "%+.2f%%", quote.roc)
        holder.roc.setTextColor(MarketUtils.getPriceColor(quote?.roc ?: 0.0))
        // Example: for calls at a price of 50, strike 45 is shaded but 50 and 55 are not. Puts
        // shade only strikes above 50, so the strike equal to the price is never shaded.
        val inTheMoney = underlyingPrice > 0 &&
                if (optionType == 1) item.strikePrice < underlyingPrice else item.strikePrice > underlyingPrice
        holder.itemView.setBackgroundColor(
            ResourceUtils.getColor(if (inTheMoney) R.color.option_in_the_money else R.color.colorForeground)
        )
        // The position is read at click time, so a row that moved since binding reports where it
        // is now. During updates it can be RecyclerView.NO_POSITION.
        holder.itemView.setOnClickListener { callback?.onCalled(holder.bindingAdapterPosition) }
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val strike: TextView = itemView.findViewById(R.id.tv_strike)
        val price: TextView = itemView.findViewById(R.id.tv_price)
        val roc: TextView = itemView.findViewById(R.id.tv_roc)
    }

    /**
     * The rows, in strike order. addAll puts each option in the row of its code, so a watch's
     * answer for the rows in view updates them in place.
     */
    inner class OptionChainList {
        private val items = ArrayList<OptionChainItem>()

        fun size(): Int = items.size

        operator fun get(index: Int): OptionChainItem = items[index]

        fun clear() {
            items.clear()
            // Notifies at once, so the view empties before any reload arrives.
            notifyDataSetChanged()
        }

        fun addAll(source: List<OptionChainItem>) {
            for (item in source) {
                // An unknown code is appended and a known one replaced. A code repeated within
                // source ends up holding its last copy.
                val index = items.indexOfFirst { it.code == item.code }
                if (index >= 0) items[index] = item else items.add(item)
            }
            // Sorting after the merge keeps strike order whatever order answers arrive in. sortBy
            // is stable, so equal strikes keep their relative order.
            items.sortBy { it.strikePrice }
            notifyDataSetChanged()
        }
    }
}
