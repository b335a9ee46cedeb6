package com.yx.basic.utils;

import android.content.res.Configuration;

import com.yx.basic.base.BaseApplication;

public final class SkinUtil {

    private SkinUtil() {
    }

    /**
     * True while the device shows the night theme.
     */
    public static boolean isSkinNightMode() {
        int mode = BaseApplication.get().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }
}
