/*
 * Creates one shared-preferences store named "yxzq_settings" on first use, with double-checked
 * locking on this class. Callers such as the debug screen's switch handlers read and write setting
 * keys on it directly.
 */
package com.fentalor.stock.model.storage.sharedpreferences;

import com.yx.basic.common.SharedPrefsTools;

/**
 * @Description: 设置相关
 */
public abstract class SettingsPrefs {

    private static volatile SharedPrefsTools prefs;

    public static SharedPrefsTools getPrefs(){
        if (prefs == null){
            synchronized (SettingsPrefs.class){
                if (prefs == null){
                    prefs = new SharedPrefsTools("yxzq_settings");
                }
            }
        }

        return prefs;
    }
}
