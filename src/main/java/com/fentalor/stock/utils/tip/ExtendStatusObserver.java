/*
 * Handles the reply to the grey risk status update that Tip.showGreyRiskDialog sends. On success
 * it sets a bit in the shared UserInfo's extend status, closes the dialog and runs the callback.
 * On failure it shows the server message as a short toast and leaves the dialog open.
 */
package com.fentalor.stock.utils.tip;

import com.fentalor.stock.views.dialog.YXDialog;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserInfo;
import com.yx.basic.model.http.engine.base.BaseResponse;

import callbacks.Callback0;
import observer.ResponseObserver;

class ExtendStatusObserver extends ResponseObserver<BaseResponse> {
    final YXDialog dialog;
    final Callback0 callback;

    ExtendStatusObserver(YXDialog dialog, Callback0 callback) {
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public void onNext(BaseResponse response) {
        if (response.isSuccess()) {
            UserInfo userInfo = SingleManager.getUserInfo();
            // set extend status flag 0x20 after the risk disclosure is confirmed
            userInfo.setExtendStatus(userInfo.getExtendStatus() | 0x20);
            this.dialog.dismiss();
            this.callback.invoke();
        } else {
            Tip.showShortToast(response.getMsg());
        }
    }
}
