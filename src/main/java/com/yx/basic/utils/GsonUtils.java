/*
 * Gives static access to the one shared Gson instance that SingleManager holds.
 */
package com.yx.basic.utils;

import com.google.gson.Gson;
import com.yx.basic.common.SingleManager;

/**
 * The app's Gson, the one SingleManager hands out.
 */
public final class GsonUtils {

    private GsonUtils() {
    }

    public static Gson getGson() {
        return SingleManager.getGson();
    }
}
