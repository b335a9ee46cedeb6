/*
 * Reports the visible row range to subclasses only when a scroll comes to rest, so their work does
 * not run on every scroll step.
 */
package com.fentalor.stock.module.option

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Tells the first and last rows in view each time a scroll comes to rest.
 */
abstract class OnScrollListenerWrap : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        val manager = recyclerView.layoutManager
        // Any layout manager that does not extend LinearLayoutManager is skipped. An empty list
        // reports RecyclerView.NO_POSITION (-1) for both ends.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && manager is LinearLayoutManager) {
            onRangeScrolled(manager.findFirstVisibleItemPosition(), manager.findLastVisibleItemPosition())
        }
    }

    abstract fun onRangeScrolled(startPosition: Int, endPosition: Int)
}
