/*
 * Keeps quote settings in one SharedPrefsTools store, opened once for the class.
 */
package com.fentalor.stock.model.storage.sharedpreferences;

import com.yx.basic.common.SharedPrefsTools;

/**
 * Quote settings kept on the device.
 */
public abstract class QuotePreferences {

    private static final SharedPrefsTools prefs = new SharedPrefsTools("yxzq_quote");

    /**
     * The US stock whose expired-permission notice the user closed.
     */
    public static void setUsExpireStock(String stockId) {
        // This overwrites any earlier id, and the key comes from buildUserKey rather than the bare
        // name.
        prefs.saveString(SharedPrefsTools.buildUserKey("us_expire_stock"), stockId);
    }
}
