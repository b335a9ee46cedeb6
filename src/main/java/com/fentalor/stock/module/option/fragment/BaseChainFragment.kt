/*
 * Base for a chain page. A one-shot loading flag lets the page scroll to the price only once after
 * a load, and scroll events are forwarded to the subclass's range watch with no delay.
 */
package com.fentalor.stock.module.option.fragment

import androidx.viewbinding.ViewBinding
import com.yx.basic.base.BaseBindFragment

/**
 * A page of an option chain: it watches the rows in view, anew after each scroll.
 */
abstract class BaseChainFragment<B : ViewBinding> : BaseBindFragment<B>() {

    private var loading = false

    /**
     * Marks a fresh load of the chain, whose rows are then scrolled to the underlying's price once.
     */
    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    fun shouldScrollToSelected(): Boolean {
        // Reading clears the flag, so only the first call after setLoading(true) returns true.
        val scroll = loading
        loading = false
        return scroll
    }

    /**
     * The rows in view changed by a scroll: they are watched at once.
     */
    fun onScrollRangeChanged(startPosition: Int, endPosition: Int) {
        onRangeChanged(startPosition, endPosition, null)
    }

    /**
     * Watches the rows from startPosition to endPosition, the first answer after freq seconds
     * (null: at once).
     */
    abstract fun onRangeChanged(startPosition: Int, endPosition: Int, freq: Int?)
}
