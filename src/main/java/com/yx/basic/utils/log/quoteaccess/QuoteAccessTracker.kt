package com.yx.basic.utils.log.quoteaccess

import com.yx.basic.utils.log.YXLog

/**
 * Records where paid (per-view) HK quotes were shown; with no report service here, each access is
 * logged.
 */
object QuoteAccessTracker {

    private const val TAG = "QuoteAccessTracker"

    fun track(path: String) {
        YXLog.i(TAG, "quote access: $path")
    }
}
