/*
 * Writes one info line per quote access through YXLog, so nothing is recorded while logging is
 * switched off.
 */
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

    /**
     * The page and action of the access, and the security shown.
     */
    fun track(page: String, action: String, id: String?) {
        // A null id comes out as the text null in the line.
        YXLog.i(TAG, "quote access: $page $action $id")
    }
}
