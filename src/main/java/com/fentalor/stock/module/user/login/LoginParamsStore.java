/*
 * Serialises a LoginParams with the shared Gson instance and stores the JSON as a string under one
 * preferences key, so each save overwrites the previous login.
 */
package com.fentalor.stock.module.user.login;

import com.yx.basic.common.SingleManager;
import com.yx.basic.utils.SharedPrefsUtils;

/**
 * Remembers the last login, so the login screens can greet the user with it.
 */
public final class LoginParamsStore {

    static final String KEY_LAST_LOGIN = "key_last_login_params";

    private LoginParamsStore() {
    }

    public static void save(LoginParams params) {
        SharedPrefsUtils.getTools().saveString(KEY_LAST_LOGIN, SingleManager.getGson().toJson(params));
    }
}
