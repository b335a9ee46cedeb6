/*
 * Sends the finished PIN, encrypted, to one of two UserLoader calls: verifyTradePassword in
 * forget-password-only mode, tradeLogin2FA otherwise. WithLoading shows a loading tied to the
 * activity while the request runs. On a refusal, the error dialog gets a retry action that opens a
 * new two-factor dialog in the same mode with the same callback.
 */
package com.fentalor.stock.utils;

import androidx.fragment.app.FragmentActivity;

import com.fentalor.stock.common.secure.SecureManager;
import com.fentalor.stock.views.GridPasswordView;
import com.fentalor.stock.views.dialog.YXDialog;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.engine.base.BaseResponse;

import observer.ResponseObserver;

/**
 * The grid of the 2FA trade password dialog: six digits log in to trade (or, in
 * forget-password-only mode, only verify the PIN). Success closes the dialog and calls onSuccess;
 * a refusal closes it and offers to type the PIN again or to find the password.
 */
class UserUtil$TwoFactorLoginListener implements GridPasswordView.PasswordChangedListener {

    private final YXDialog dialog;
    private final FragmentActivity activity;
    private final boolean enableForgetPasswordOnly;
    private final UserLoader userLoader;
    private final UserUtil.TradeLoginCallback callback;

    UserUtil$TwoFactorLoginListener(YXDialog dialog, FragmentActivity activity, boolean enableForgetPasswordOnly,
                                    UserLoader userLoader, UserUtil.TradeLoginCallback callback) {
        this.dialog = dialog;
        this.activity = activity;
        this.enableForgetPasswordOnly = enableForgetPasswordOnly;
        this.userLoader = userLoader;
        this.callback = callback;
    }

    @Override
    public void onTextChanged(String password) {
    }

    @Override
    public void onInputFinish(String password) {
        // Encrypted once. The same value is sent and, after a successful login, stored in
        // SecureManager without a second encryption.
        String encrypted = CryptoUtil.encrypt(password);
        (enableForgetPasswordOnly ? userLoader.verifyTradePassword(encrypted) : userLoader.tradeLogin2FA(encrypted))
                .compose(new WithLoading<>(activity))
                .subscribe(new ResponseObserver<BaseResponse<Void>>() {
                    @Override
                    public void onNext(BaseResponse<Void> response) {
                        // Closed before the answer is examined, so neither success nor refusal
                        // leaves this PIN dialog open. A retry builds a new dialog.
                        dialog.dismiss();
                        if (!response.isSuccess()) {
                            UserUtil.showTradePwdErrorDialog(activity, response, callback,
                                    () -> UserUtil.showTwoFactorDialog(activity, enableForgetPasswordOnly, callback));
                            return;
                        }
                        // In verify-only mode nothing is stored and the login flags stay as they
                        // were; onSuccess still follows.
                        if (!enableForgetPasswordOnly) {
                            SecureManager.INSTANCE.setEncryptedPassword(encrypted);
                            SecureManager.INSTANCE.markTradeLoggedIn();
                            SingleManager.getUserInfo().setTradeLogin(true);
                        }
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A request that fails without an answer leaves the dialog open. The
                        // callback gets -1 and the exception's message.
                        super.onError(e);
                        if (callback != null) {
                            callback.onFailed(-1, e.getMessage());
                        }
                    }
                });
    }
}
