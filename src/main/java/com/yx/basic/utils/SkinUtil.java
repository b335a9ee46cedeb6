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


    private static final String KEY_SKIN_MODE = "key_skin_mode";

    public static int getSkinMode() {
        return SharedPrefsUtils.getTools().getInteger(KEY_SKIN_MODE, 0);
    }

    public static void saveSkinMode(int mode) {
        SharedPrefsUtils.getTools().saveInteger(KEY_SKIN_MODE, mode);
    }
}
