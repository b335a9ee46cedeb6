/*
 * Handles the server reply to a quote colour change started from SettingsActivity: on success it
 * saves the new colour in the user info, redraws the settings row and broadcasts a
 * LineColorChangedEvent; otherwise it shows the server message.
 */
package com.fentalor.stock.module.user;

import com.fentalor.stock.utils.tip.Tip;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.engine.base.BaseResponse;

import event.LineColorChangedEvent;

import observer.ResponseObserver;

final class LineColorObserver extends ResponseObserver<BaseResponse> {
    final SettingsActivity settingsActivity;
    final int lineColor;
    LineColorObserver(SettingsActivity settingsActivity, int lineColor) {
        this.settingsActivity = settingsActivity;
        this.lineColor = lineColor;
    }

    @Override
    public void onNext(BaseResponse baseResponse) {
        // The local colour changes only after the server accepts it, so a failed request keeps the
        // previous colour.
        if (baseResponse.isSuccess()) {
            SingleManager.getUserInfo().setLineColorHk(lineColor);
            SettingsActivity.updateQuoteColorItemOf(settingsActivity);
            SingleManager.getRxBus().post(new LineColorChangedEvent(SingleManager.getUserInfo().getLineColorHk()));
        } else {
            Tip.showShortToast(baseResponse.getMsg());
        }
    }
}
