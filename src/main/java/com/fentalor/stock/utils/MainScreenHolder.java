/*
 * Keeps the main screen in a static weak reference, so holding it never stops the screen from
 * being garbage-collected. Attach replaces the reference and detach clears it.
 */
package com.fentalor.stock.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * The main screen, which attaches itself when it resumes and detaches when it is destroyed. Nothing
 * in this build reads it, so the screen is only kept (weakly).
 */
public final class MainScreenHolder {

    private static WeakReference<Activity> attached = new WeakReference<>(null);

    private MainScreenHolder() {
    }

    public static void attach(Activity activity) {
        attached = new WeakReference<>(activity);
    }

    public static void detach() {
        // Clears the held reference rather than replacing it; a later attach makes a new one.
        attached.clear();
    }
}
