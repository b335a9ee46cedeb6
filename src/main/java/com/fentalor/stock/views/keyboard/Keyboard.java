/*
 * Hides the soft keyboard by asking the input method manager to hide it for the window of the top
 * activity's focused view. When there is no top activity or no focused view, nothing happens.
 */
package com.fentalor.stock.views.keyboard;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.yx.basic.base.BaseApplication;

/**
 * The soft keyboard of the screen on top.
 */
public final class Keyboard {

    private Keyboard() {
    }

    public static void close() {
        Activity activity = BaseApplication.getTopActivity();
        View focus = activity == null ? null : activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
