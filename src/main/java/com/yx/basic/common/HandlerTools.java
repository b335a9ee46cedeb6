/*
 * Wraps one Handler on the main looper so that any thread can queue work for the UI thread.
 * removeCallbacksFromUi drops only still-pending posts of that same Runnable instance.
 */
package com.yx.basic.common;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread.
 */
public class HandlerTools {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public void postToUi(Runnable runnable) {
        handler.post(runnable);
    }

    public void postDelayToUi(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public void removeCallbacksFromUi(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }
}
