/*
 * Hands out one shared SharedPrefsTools bound to the "yxzq_default" store, which the language and
 * skin settings read and write.
 */
package com.yx.basic.utils;

import com.yx.basic.common.SharedPrefsTools;

/**
 * The app's default prefs file.
 */
public final class SharedPrefsUtils {

    private static final SharedPrefsTools TOOLS = new SharedPrefsTools("yxzq_default");

    private SharedPrefsUtils() {
    }

    public static SharedPrefsTools getTools() {
        return TOOLS;
    }
}
