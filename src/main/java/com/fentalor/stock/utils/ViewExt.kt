/*
 * Kotlin helpers that convert dp to pixels and set a lambda as a click listener.
 */
package com.fentalor.stock.utils

import android.view.View
import com.yx.basic.utils.UIUtil

/**
 * This many dp in pixels.
 */
fun Float.dpToPx(): Int = UIUtil.dip2px(this)

fun View.onClick(block: (View) -> Unit) = setOnClickListener(block)
