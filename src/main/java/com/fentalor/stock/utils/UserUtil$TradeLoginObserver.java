/*
 * Finishes a trade password submission, hiding the loading first in every path. A successful trade
 * login stores the password, encrypted with CryptoUtil, before marking SecureManager and the
 * shared user info as logged in and calling onSuccess. A refusal is passed to
 * UserUtil.showTradeError along with the callback.
 */
package com.fentalor.stock.utils;

import android.app.Activity;

import com.fentalor.stock.common.secure.SecureManager;
import com.fentalor.stock.utils.tip.Tip;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.engine.base.BaseResponse;

import observer.ResponseObserver;

/**
 * The answer to the trade password dialog: hides the loading the caller opened. A trade login
 * that passed keeps the encrypted password for biometric login and marks the session logged in;
 * in forget-password-only mode the password was only verified. A refusal shows the trade error.
 */
class UserUtil$TradeLoginObserver extends ResponseObserver<BaseResponse<Void>> {

    /**
     * Held as typed until a successful login, when it is encrypted and stored; a refusal stores
     * nothing.
     */
    private final String password;
    private final boolean enableForgetPasswordOnly;
    private final UserUtil.TradeLoginCallback callback;
    private final Activity activity;

    UserUtil$TradeLoginObserver(String password, boolean enableForgetPasswordOnly, UserUtil.TradeLoginCallback callback, Activity activity) {
        this.password = password;
        this.enableForgetPasswordOnly = enableForgetPasswordOnly;
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public void onNext(BaseResponse<Void> response) {
        Tip.hideLoading();
        if (!response.isSuccess()) {
            UserUtil.showTradeError(activity, response, callback);
            return;
        }
        // Verification-only mode leaves the stored password and the login flags as they were, but
        // the callback still hears onSuccess.
        if (!enableForgetPasswordOnly) {
            SecureManager.INSTANCE.setEncryptedPassword(CryptoUtil.encrypt(password));
            SecureManager.INSTANCE.markTradeLoggedIn();
            SingleManager.getUserInfo().setTradeLogin(true);
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void onError(Throwable e) {
        Tip.hideLoading();
        super.onError(e);
        // -1 marks a request that failed without a server answer; the message comes from the
        // exception.
        if (callback != null) {
            callback.onFailed(-1, e.getMessage());
        }
    }
}
