/*
 * Handles the server's answer to a client switch. On success the picker is closed before the
 * consumer runs. Failures of the request itself are left to ResponseObserver's own onError.
 */
package com.fentalor.stock.utils;

import androidx.core.util.Consumer;

import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.dialog.YXDialog;
import com.yx.basic.model.http.engine.base.BaseResponse;

import observer.ResponseObserver;

/**
 * The answer to a client switch from the client picker: on success the picker closes and the
 * consumer gets true; a refusal shows the server's message and leaves the picker open.
 */
class UserUtil$SwitchClientObserver extends ResponseObserver<BaseResponse<Void>> {

    private final YXDialog dialog;
    /**
     * Raw type. It receives Boolean true, and only on success; a refusal never calls it.
     */
    private final Consumer consumer;

    UserUtil$SwitchClientObserver(YXDialog dialog, Consumer consumer) {
        this.dialog = dialog;
        this.consumer = consumer;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onNext(BaseResponse<Void> response) {
        if (response.isSuccess()) {
            dialog.dismiss();
            consumer.accept(true);
        } else {
            Tip.showShortToast(response.getMsg());
        }
    }
}
