/*
 * Wraps one named private SharedPreferences file plus a second file whose name has "_secure"
 * appended. Every call looks the file up again through the application, so an instance holds only
 * the name. Writes use apply, which updates memory at once and writes to disk in the background.
 * Getters without a default return "" or false.
 */
package com.yx.basic.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.yx.basic.base.BaseApplication;

/**
 * One SharedPreferences file of the app.
 */
public class SharedPrefsTools {

    private final String fileName;

    public SharedPrefsTools(String fileName) {
        this.fileName = fileName;
    }

    private SharedPreferences prefs() {
        return BaseApplication.get().getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * The key under which the logged-in user keeps a value of their own.
     */
    public static String buildUserKey(String key) {
        // Appends the current user's uuid: "key" for uuid 42 gives "key_42", and while logged out
        // (uuid 0) it gives "key_0".
        return key + "_" + SingleManager.getUserInfo().getUuid();
    }

    public void saveString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /**
     * "" when nothing is stored.
     */
    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void saveBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void saveInteger(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public int getInteger(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public void saveLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    /**
     * Touches only the main file; values in the secure file need removeForSecure.
     */
    public void remove(String key) {
        prefs().edit().remove(key).apply();
    }

    /**
     * Values kept apart from the plain ones, in the file's secure twin.
     */
    private SharedPreferences securePrefs() {
        // A separate, plain prefs file: for "user_info" it is "user_info_secure". Its keys never
        // mix with the main file's, and its reads default to "".
        return BaseApplication.get().getSharedPreferences(fileName + "_secure", Context.MODE_PRIVATE);
    }

    public void saveStringForSecure(String key, String value) {
        securePrefs().edit().putString(key, value).apply();
    }

    public String getStringForSecure(String key) {
        return securePrefs().getString(key, "");
    }

    public void removeForSecure(String key) {
        securePrefs().edit().remove(key).apply();
    }
}
