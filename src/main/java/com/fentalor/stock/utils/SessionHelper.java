/*
 * Logs the start and the release of a screen's session at info level, tagged with the simple class
 * name of the activity it was made for. Only that name is kept, not the activity.
 */
package com.fentalor.stock.utils;

import android.app.Activity;

import com.yx.basic.utils.log.YXLog;

/**
 * Stand-in for the broker's session connection that the main screen holds open while it lives
 * (the push and heartbeat channel). There is no such service here: start and release only log.
 */
public class SessionHelper {

    private static final String TAG = "SessionHelper";

    private final String owner;

    public SessionHelper(Activity activity) {
        owner = activity.getClass().getSimpleName();
    }

    public void start() {
        YXLog.i(TAG, "start " + owner);
    }

    public void release() {
        YXLog.i(TAG, "release " + owner);
    }
}
