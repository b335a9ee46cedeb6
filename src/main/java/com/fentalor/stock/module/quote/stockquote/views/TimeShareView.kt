/*
 * Lays a vertical list of day rows over the activity's window, at the bottom. setDate builds one
 * row per day. A tap stores the row's index, calls the date callback, then removes the view and
 * calls the dismiss callback, so the date callback already reads the new index through getIndex.
 */
package com.fentalor.stock.module.quote.stockquote.views

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.fentalor.stock.utils.DimenUtils

/**
 * The day picker of the time-sharing chart, laid over the screen: one row a day; a tap checks the
 * day and closes it.
 */
class TimeShareView(context: Context) : LinearLayout(context) {

    private var dismissCallback: (() -> Unit)? = null
    private var dateCheckCallback: (() -> Unit)? = null
    private var index = 0

    init {
        orientation = VERTICAL
        setBackgroundColor(0xF0FFFFFF.toInt())
    }

    fun setDismissCallback(callback: () -> Unit) {
        dismissCallback = callback
    }

    fun setDateCheckCallback(callback: () -> Unit) {
        dateCheckCallback = callback
    }

    fun getIndex(): Int = index

    fun attachToActivity(activity: Activity) {
        // Adds the view to the decor view only when it has no parent, so repeated calls don't add
        // it twice.
        if (parent == null) {
            (activity.window.decorView as ViewGroup).addView(
                this,
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
            )
        }
    }

    fun setDate(dates: List<String>?) {
        // Old rows are cleared first. A null list leaves the picker empty, and index keeps its
        // last value.
        removeAllViews()
        dates?.forEachIndexed { i, date ->
            addView(TextView(context).apply {
                text = date
                setPadding(DimenUtils.dp(16f), DimenUtils.dp(12f), DimenUtils.dp(16f), DimenUtils.dp(12f))
                setOnClickListener {
                    index = i
                    dateCheckCallback?.invoke()
                    dismiss()
                }
            })
        }
    }

    fun dismiss() {
        (parent as? ViewGroup)?.removeView(this)
        dismissCallback?.invoke()
    }
}
