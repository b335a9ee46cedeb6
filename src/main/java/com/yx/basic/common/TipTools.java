/*
 * Posts every toast to the main thread, so toastShort may be called from any thread; the toast
 * uses the application context.
 */
package com.yx.basic.common;

import android.widget.Toast;

import com.yx.basic.base.BaseApplication;

/**
 * Short messages for code that has no screen at hand.
 */
public class TipTools {

    public void toastShort(String message) {
        SingleManager.getHandlerTools().postToUi(() ->
                Toast.makeText(BaseApplication.get(), message, Toast.LENGTH_SHORT).show());
    }
}
