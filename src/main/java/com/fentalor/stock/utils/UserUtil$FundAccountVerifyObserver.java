/*
 * Handles the server's answer to a fund account password check. The loading is hidden before any
 * callback runs, in both the success and failure paths. A null callback is allowed: success then
 * does nothing more, and a refusal always shows the server's message.
 */
package com.fentalor.stock.utils;

import com.fentalor.stock.utils.tip.Tip;
import com.yx.basic.model.http.engine.base.BaseResponse;

import observer.ResponseObserver;

/**
 * The answer to a fund account password check: hides the loading the caller opened, then tells
 * the callback (onSuccess, or onFailed with the server's code and message, shown unless the
 * callback hides failures).
 */
class UserUtil$FundAccountVerifyObserver extends ResponseObserver<BaseResponse<Void>> {

    private final UserUtil.TradeLoginCallback callback;

    UserUtil$FundAccountVerifyObserver(UserUtil.TradeLoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onNext(BaseResponse<Void> response) {
        Tip.hideLoading();
        if (response.isSuccess()) {
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }
        if (callback != null) {
            callback.onFailed(response.getCode(), response.getMsg());
        }
        // With no callback, no one else can report the refusal, so the toast always shows.
        if (callback == null || callback.shouldShowFailTip()) {
            Tip.showShortToast(response.getMsg());
        }
    }

    @Override
    public void onError(Throwable e) {
        Tip.hideLoading();
        // The base observer handles the error first. The callback then gets -1, meaning no server
        // code, along with the exception's message.
        super.onError(e);
        if (callback != null) {
            callback.onFailed(-1, e.getMessage());
        }
    }
}
