/*
 * Handles the identify-type reply for the trade-password screen. On success it opens
 * TradePwdIdentifyActivity with the returned type in the extra key_identify_type. When that page
 * reports RESULT_OK, the activity given to the callback passes RESULT_OK on and finishes. Any
 * failed reply is shown as a short toast of its message.
 */
package com.fentalor.stock.module.user;

import android.app.Activity;
import android.content.Intent;

import com.fentalor.stock.utils.tip.Tip;
import com.yx.basic.model.http.api.user.response.IdentifyTypeResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;

import observer.ResponseObserver;

/**
 * Observer of identify type request.
 */
class IdentifyTypeObserver extends ResponseObserver<BaseResponse> {
  final ModifyTradePwdActivity activity;

  IdentifyTypeObserver(ModifyTradePwdActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onNext(BaseResponse response) {
    if (response.isSuccess()) {
      Intent intent = new Intent(activity, TradePwdIdentifyActivity.class);
      // getData is cast without a check, so a success reply must carry an IdentifyTypeResponse.
      intent.putExtra(
          "key_identify_type",
          ((IdentifyTypeResponse) response.getData()).getIdentifyType());
      activity.startActivityForResult(intent,
          (resultActivity, requestCode, resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK) {
              resultActivity.setResult(resultCode);
              resultActivity.finish();
            }
          });
    } else {
      Tip.showShortToast(response.getMsg());
    }
  }
}
