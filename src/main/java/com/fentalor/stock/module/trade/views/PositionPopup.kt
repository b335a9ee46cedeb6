/*
 * Offers three position display choices in a bubble popup and tracks which one is selected by list
 * index. initItemData fills mData with the items, and a lazily built SlimAdapter renders them,
 * marking the row whose index equals selectedIndex. selectItem moves that index by matching item
 * codes. showAsDropDown dims the Activity, places the bubble below or above the anchor depending
 * on the room below it, and refreshes the rows, while dismiss restores full opacity. Tapping a row
 * stores its index, calls the listener and dismisses the popup.
 */
package com.fentalor.stock.module.trade.views

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.fentalor.stock.R
import com.fentalor.stock.module.quote.stockquote.views.BasePopup
import com.fentalor.stock.utils.ResourceUtils
import com.fentalor.stock.utils.onClick
import com.fentalor.stock.views.bubble.ArrowDirection
import com.fentalor.stock.views.recycler.SlimAdapter
import com.yx.basic.utils.UIUtil

class PositionPopup(context: Context) : BasePopup(context) {
    private var listener: ((PositionItem) -> Unit)? = null
    /**
     * Built on first access, which happens in the init block; it attaches to mRecyclerView and
     * loads whatever mData holds at that moment.
     */
    private val adapterLazy: Lazy<SlimAdapter> = lazy {
        SlimAdapter.create()
            .register(R.layout.item_trade_position, PositionItem::class.java, { position, injector ->
                val select = selectedIndex == injector.getItemPosition()
                injector.text(R.id.tv_trade_position, position.title)
                val tvPosition: TextView = injector.findViewById(R.id.tv_trade_position)
                // Selection is shown through the TextView's selected state rather than a separate
                // mark.
                tvPosition.isSelected = select

                // The new index is stored, but rows are not rebound here; the next showAsDropDown
                // or selectItem call refreshes them.
                injector.itemView().onClick {
                    selectedIndex = injector.getItemPosition()
                    listener?.invoke(position)
                    dismiss()
                }
            })
            .attachTo(mRecyclerView)
            .updateData(mData)
    }

    private val adapter by adapterLazy

    /**
     * Defaults to 0, which is the hide all item from initItemData, until selectItem or a row tap
     * changes it.
     */
    private var selectedIndex = 0

    fun selectItem(item: PositionItem?) {
        if (item == null) return
        // Matching is by code, so an item made by fromCode finds its entry; for example, code
        // "100" selects index 1. A code not in mData leaves selectedIndex unchanged, but the rows
        // are still refreshed, and each element is cast to PositionItem.
        val selectedItem = mData.find { item.code == (it as PositionItem).code }
        if (selectedItem != null) {
            selectedIndex = mData.indexOf(selectedItem)
        }
        adapter.notifyDataSetChanged()
    }

    override fun dismiss() {
        super.dismiss()
        // Restores full opacity after every dismissal, undoing the 0.6 alpha set in
        // showAsDropDown.
        UIUtil.setBackgroundAlpha(contentView.context as Activity, 1f)
    }

    override fun showAsDropDown(anchor: View) {
        // A detached anchor has no usable screen position, so nothing is shown and the background
        // is not dimmed.
        if (!anchor.isAttachedToWindow) return
        UIUtil.setBackgroundAlpha(contentView.context as Activity, 0.6f)
        //获取尖角位置
        val location = IntArray(2)
        anchor.getLocationOnScreen(location)
        //计算剩余高度是否够显示弹窗
        val distance =
            UIUtil.getWindowScreenHeight(anchor.context) - UIUtil.getNavigationBarHeight(anchor.context as Activity)-anchor.height - location[1]
        // distance is the space from the anchor's bottom edge to the navigation bar. For example,
        // screen 2000, bar 120 and an anchor 60 high at y 1500 leave 320, so a popup taller than
        // 320 opens above the anchor.
        val height = getRealHeight(anchor.context)
        // Centres the bubble, item width plus shadow on both sides, over the anchor; for example,
        // anchor width 300, item width 200 and shadow 10 give (300 - 220) / 2 = 40.
        val moveX = (anchor.width - (getItemWidth(anchor.context)+mBubbleLayout.shadowSize * 2) )/ 2
        if (distance > height) {
            mBubbleLayout.setArrowDirection(ArrowDirection.TOP_CENTER)
            // Shown below with the arrow on top, and the 5dp upward offset pulls the bubble toward
            // the anchor.
            super.showAsDropDown(anchor, moveX, -UIUtil.dip2px(5f))
        } else {
            mBubbleLayout.setArrowDirection(ArrowDirection.BOTTOM_CENTER)
            // Shown above, with the top edge at the anchor's top plus 5dp minus the popup height,
            // so the bubble ends just over the anchor with its arrow pointing down.
            super.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] + moveX, location[1] + UIUtil.dip2px(5f) -getRealHeight(anchor.context))
        }
        // Rebinds the rows so their selected state matches selectedIndex.
        adapter.notifyDataSetChanged()
    }
    init {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.leftMargin = UIUtil.dip2px(18f)
        params.rightMargin = UIUtil.dip2px(18f)
        // The bubble spans the popup width less 18dp on each side and wraps its height to the
        // rows.
        mBubbleLayout.layoutParams = params
        // This first use of adapter triggers the lazy build above.
        adapter.notifyDataSetChanged()
    }

    override fun getItemHeight(context: Context): Int =UIUtil.dip2px(40f)

    override fun initItemData(context: Context?) {
        super.initItemData(context)
        val items = mutableListOf<Any>()
        // mData is replaced by a new list before items are added, so the order below fixes the
        // indexes: hide all at 0, 100 at 1 and show all at 2.
        mData = items
        items.add(PositionItem(ResourceUtils.getString(R.string.trade_position_hide_all), "0"))
        items.add(PositionItem(ResourceUtils.getString(R.string.trade_position_100), "100"))
        items.add(PositionItem(ResourceUtils.getString(R.string.trade_position_show_all), ""))
    }

    fun setListener(listener: ((PositionItem) -> Unit)?) {
        this.listener = listener
    }

    data class PositionItem(val title: String, val code: String) {
        companion object {
            /**
             * The empty code maps to show all and "100" maps to its own item. Any other code,
             * including "0", gets the hide all title while keeping the code passed in.
             */
            fun fromCode(code: String): PositionItem {
                return when (code) {
                    "" -> {
                        PositionItem(ResourceUtils.getString(R.string.trade_position_show_all), code)
                    }

                    "100" -> {
                        PositionItem(ResourceUtils.getString(R.string.trade_position_100), code)
                    }

                    else -> {
                        PositionItem(ResourceUtils.getString(R.string.trade_position_hide_all), code)
                    }
                }
            }

        }
    }

    /**
     * Returns mData itself, so changes made by the caller show up in the rows on the next refresh.
     */
    fun getData(): MutableList<Any> = mData

    fun getListener(): ((PositionItem) -> Unit)? = listener
}
