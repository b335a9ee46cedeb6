/*
 * Handles the callback for the trade-password setup started from the trade-lock switch flow. Every
 * method except onSuccess passes to UserCallbackDefaults. On success it taps the switch again,
 * which restarts AccountSafeActivity's onClick check for trade lock.
 */
package com.fentalor.stock.module.user;

import com.fentalor.stock.utils.UserCallbackDefaults;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.views.dialog.YXDialog;
import com.yx.basic.model.http.engine.base.BaseResponse;

class TradeLockSwitchCallback implements UserUtil.UserLoginCallBack {
  final AccountSafeActivity activity;

  TradeLockSwitchCallback(AccountSafeActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onResponse(BaseResponse response) {
    UserCallbackDefaults.onResponse(this, response);
  }

  @Override
  public void onDialogShow(YXDialog dialog) {
    UserCallbackDefaults.onDialogShow(this, dialog);
  }

  @Override
  public void onFailed(int code, String message) {
    UserCallbackDefaults.onFailed(this, code, message);
  }

  @Override
  public boolean isShowLoading() {
    return UserCallbackDefaults.isShowLoading(this);
  }

  @Override
  public boolean isShowErrorTip() {
    return UserCallbackDefaults.isShowErrorTip(this);
  }

  @Override
  public boolean isCancelable() {
    return UserCallbackDefaults.isCancelable(this);
  }

  @Override
  public void onSuccess() {
    // The simulated tap re-enters onClick, and because a trade password now exists it goes on to
    // verification.
    AccountSafeActivity.getTradeLockSwitch(activity).performClick();
  }
}
