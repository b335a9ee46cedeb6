/*
 * Gives the fallback for each UserUtil.UserLoginCallBack method. The notification methods do
 * nothing, and the three yes-or-no questions answer false. So no loading, error tip or cancel
 * option appears unless an implementation overrides them.
 */
package com.fentalor.stock.utils;

import com.fentalor.stock.views.dialog.YXDialog;
import com.yx.basic.model.http.engine.base.BaseResponse;

/**
 * What UserUtil.UserLoginCallBack's methods do when an implementation has nothing to add: the
 * same as TradeLoginCallback's defaults.
 */
public final class UserCallbackDefaults {

    private UserCallbackDefaults() {
    }

    public static void onResponse(UserUtil.UserLoginCallBack callback, BaseResponse response) {
    }

    public static void onDialogShow(UserUtil.UserLoginCallBack callback, YXDialog dialog) {
    }

    public static void onFailed(UserUtil.UserLoginCallBack callback, int code, String message) {
    }

    public static boolean isShowLoading(UserUtil.UserLoginCallBack callback) {
        return false;
    }

    public static boolean isShowErrorTip(UserUtil.UserLoginCallBack callback) {
        return false;
    }

    public static boolean isCancelable(UserUtil.UserLoginCallBack callback) {
        return false;
    }
}
