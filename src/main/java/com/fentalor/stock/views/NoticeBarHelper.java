/*
 * Static helper with a private constructor, never instantiated; its one method writes an info log
 * of a closed notice's position under the class tag.
 */
package com.fentalor.stock.views;

import com.yx.basic.utils.log.YXLog;

/**
 * What a market page does when its notice bar's notice is closed: the bar hides it itself, and
 * the close is logged.
 */
public final class NoticeBarHelper {

    private static final String TAG = "NoticeBarHelper";

    private NoticeBarHelper() {
    }

    public static void handleClose(Object listener, Object item, int position) {
        YXLog.i(TAG, "notice closed at " + position);
    }
}
