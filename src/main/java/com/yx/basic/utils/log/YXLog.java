/*
 * Forwards each message to Android's Log at the matching level, but only while Global.isLogOpen()
 * is true. The switch is read on every call, so turning it on or off takes effect at the next
 * message.
 */
package com.yx.basic.utils.log;

import android.util.Log;

import com.yx.basic.common.Global;

/**
 * The app's log, silent when logging is switched off.
 */
public final class YXLog {

    private YXLog() {
    }

    public static void v(String tag, String msg) {
        if (Global.isLogOpen()) {
            // String.valueOf turns a null msg into the text "null", so a null message is still
            // logged.
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (Global.isLogOpen()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (Global.isLogOpen()) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (Global.isLogOpen()) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (Global.isLogOpen()) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, Throwable e) {
        if (Global.isLogOpen()) {
            // The message is the throwable's toString, or "null", and the throwable itself goes
            // along so that its stack trace is printed as well.
            Log.e(tag, String.valueOf(e), e);
        }
    }

    public static void e(String tag, String msg, Throwable e) {
        if (Global.isLogOpen()) {
            Log.e(tag, String.valueOf(msg), e);
        }
    }
}
