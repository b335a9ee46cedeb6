package com.yx.basic.utils;

/**
 * The skin the user picked: 0 white, 1 night, 2 follow the system.
 */
public final class SkinUtil {

    private static final String KEY_SKIN_MODE = "key_skin_mode";

    private SkinUtil() {
    }

    public static int getSkinMode() {
        return SharedPrefsUtils.getTools().getInteger(KEY_SKIN_MODE, 0);
    }

    public static void saveSkinMode(int mode) {
        SharedPrefsUtils.getTools().saveInteger(KEY_SKIN_MODE, mode);
    }
}
