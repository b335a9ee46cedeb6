/*
 * Ignores each keystroke and acts only when the grid is full. It closes the dialog, then hands the
 * digits, the flag true and the caller's callback to UserUtil.submitTradePassword.
 */
package com.fentalor.stock.utils;

import android.app.Activity;

import com.fentalor.stock.views.GridPasswordView;
import com.fentalor.stock.views.dialog.YXDialog;
import com.yx.basic.model.http.api.user.UserLoader;

/**
 * The grid of UserUtil.showSetTradePwd2FADialog: once six digits are in, the dialog closes and the
 * PIN is set and used for a 2FA trade login, reported through onTradeSuccess.
 */
class UserUtil$SetTradePwdListener implements GridPasswordView.PasswordChangedListener {

    private final YXDialog dialog;
    private final UserLoader userLoader;
    private final Activity activity;
    private final UserUtil.TradeLoginCallback callback;

    UserUtil$SetTradePwdListener(YXDialog dialog, UserLoader userLoader, Activity activity, UserUtil.TradeLoginCallback callback) {
        this.dialog = dialog;
        this.userLoader = userLoader;
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Partial entries need no action; nothing is sent until all digits are in.
     */
    @Override
    public void onTextChanged(String password) {
    }

    @Override
    public void onInputFinish(String password) {
        dialog.dismiss();
        UserUtil.submitTradePassword(activity, password, true, callback);
    }
}
