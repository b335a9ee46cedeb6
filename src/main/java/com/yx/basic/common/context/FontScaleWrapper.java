/*
 * Persists the chosen text-size level in shared preferences under one key and reads it back. It
 * returns level 1 when nothing has been saved yet.
 */
package com.yx.basic.common.context;

import com.yx.basic.utils.SharedPrefsUtils;

/**
 * The text size the user picked: 1 standard, 2 medium, 3 large.
 */
public final class FontScaleWrapper {

    private static final String KEY_FONT_SCALE_LEVEL = "key_font_scale_level";

    private FontScaleWrapper() {
    }

    public static int getCurrentFontScaleLevel() {
        return SharedPrefsUtils.getTools().getInteger(KEY_FONT_SCALE_LEVEL, 1);
    }

    public static void setCurrentFontScaleLevel(int level) {
        SharedPrefsUtils.getTools().saveInteger(KEY_FONT_SCALE_LEVEL, level);
    }
}
