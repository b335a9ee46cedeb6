package com.fentalor.stock.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * The screen that finance-rate texts are shown over: the main screen attaches itself when it
 * resumes and detaches when it is destroyed. Nothing in this build shows such a text yet, so the
 * screen is only kept (weakly).
 */
public final class financeRateText {

    private static WeakReference<Activity> attached = new WeakReference<>(null);

    private financeRateText() {
    }

    public static void attach(Activity activity) {
        attached = new WeakReference<>(activity);
    }

    public static void detach() {
        attached.clear();
    }
}
