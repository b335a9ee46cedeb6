/*
 * Runs a three-step trade password change on one GridPasswordView: the old password is checked on
 * the server, the new one is typed twice, and old and new are sent encrypted. The field step
 * decides which stage a finished entry feeds, and updateStepText swaps the prompt and shows the
 * forgot-password link only at the first stage. Every request goes through UserLoader, bound to
 * the lifecycle and wrapped with a loading overlay. The forgot-password link and two server error
 * dialogs lead to identity verification, whose RESULT_OK closes this screen with RESULT_OK too.
 */
package com.fentalor.stock.module.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.common.secure.SecureManager;
import com.fentalor.stock.utils.CryptoUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.GridPasswordView;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.request.UpdateTradePwdRequestBody;
import com.yx.basic.model.http.engine.base.BaseResponse;

import observer.ResponseObserver;

public class ModifyTradePwdActivity extends BaseActivity {
  private TextView stepText;
  private TextView forgetPwdText;
  private GridPasswordView passwordView;
  private UserLoader userLoader = new UserLoader();
  /**
   * Kept after the check passes so submitNewPwd can send it again together with the new password.
   */
  private String oldPwd; // 旧密码
  private String newPwd; // 新密码
  private String confirmPwd; // 确认密码
  private int step; // 0-验证旧交易密码，1-设置新交易密码，2-确认新交易密码

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_modify_trade_pwd);
    initView();
  }

  @Override
  public void onWindowFocusChanged(boolean hasWindowFocus) {
    super.onWindowFocusChanged(hasWindowFocus);
    if (hasWindowFocus) {
      // Posting with a 200 ms delay gives the grid input focus after the window is in place, and
      // it repeats each time the window regains focus.
      passwordView.postDelayed(this::focusPasswordInput, 200);
    }
  }

  private void focusPasswordInput() {
    passwordView.forceInputViewGetFocus();
  }

  private void initView() {
    TitleBar titleBar = findViewById(R.id.title_bar);
    stepText = findViewById(R.id.step_tv);
    passwordView = findViewById(R.id.grid_password_view);
    forgetPwdText = findViewById(R.id.forget_password_tv);
    titleBar.getLeftView().setOnClickListener(this::onBackClick);
    forgetPwdText.setOnClickListener(this::onForgetPwdClick);
    passwordView.setOnPasswordChangedListener(new GridPasswordView.PasswordChangedListener() {
      @Override
      public void onTextChanged(String psw) {
        // nothing
      }

      @Override
      public void onInputFinish(String psd) {
        // Step 0 hands the entry to the server check; step changes only when that reply arrives,
        // so refreshStep below still shows the step 0 text for now.
        if (step == 0) {
          oldPwd = psd;
          checkOldPwd();
        } else if (step == 1) {
          newPwd = psd;
          // Step 1 advances with no request and clears the grid for the confirm entry.
          step = 2;
          passwordView.clearPassword();
        } else if (step == 2) {
          confirmPwd = psd;
          // Step 2 compares and submits; step stays 2 until a reply or the mismatch dialog changes
          // it.
          submitNewPwd();
        }
        refreshStep();
      }
    });
  }

  /**
   * Fetches the identify type and hands the reply to IdentifyTypeObserver, which opens the
   * verification page.
   */
  private void onForgetPwdClick(View view) {
    // 忘记密码则需要发起身份认证
    userLoader
        .getIdentifyType()
        .compose(bindToLifecycle())
        .compose(new WithLoading<>(this))
        .subscribe(new IdentifyTypeObserver(this));
  }

  private void updateStepText() {
    if (step == 0) {
      stepText.setText(R.string.verify_old_trade_password);
      forgetPwdText.setVisibility(View.VISIBLE);
    } else if (step == 1) {
      stepText.setText(R.string.new_trade_password);
      forgetPwdText.setVisibility(View.INVISIBLE);
    } else if (step == 2) {
      stepText.setText(R.string.confirm_new_trade_password);
      forgetPwdText.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * 请求校验旧交易密码
   */
  private void checkOldPwd() {
    // Sends the encrypted old password; only code 0 moves on to step 1, every other code leaves
    // step at 0.
    userLoader
        .checkTradePwd2FA(CryptoUtil.encrypt(oldPwd))
        .compose(bindToLifecycle())
        .compose(new WithLoading<>(this))
        .subscribe(new ResponseObserver<BaseResponse>() {
          @Override
          public void onNext(BaseResponse response) {
            super.onNext(response);
            switch (response.getCode()) {
              case 0:
                step = 1;
                refreshStep();
                break;
              // Codes 301003 and 600006 both offer a find-password button that starts identity
              // verification; they differ only in the second button's label, and both second
              // buttons clear the grid.
              case 301003:
                Tip.showCenteredMessageDialog(ModifyTradePwdActivity.this,
                    response.getMsg(),
                    getString(R.string.find_password),
                    () -> startVerifyAgain(),
                    getString(R.string.trade_pwd_input_again),
                    () -> passwordView.clearPassword());
                break;
              case 600006:
                Tip.showCenteredMessageDialog(ModifyTradePwdActivity.this,
                    response.getMsg(),
                    getString(R.string.find_password),
                    () -> startVerifyAgain(),
                    getString(R.string.close),
                    () -> passwordView.clearPassword());
                break;
              default:
                Tip.showShortToast(response.getMsg());
                break;
            }
            // Runs for every code, including 0, so the next stage starts from an empty grid.
            passwordView.clearPassword();
          }

          @Override
          public void onError(Throwable t) {
            super.onError(t);
            // On a request error step stays 0, so the user retypes the old password.
            passwordView.clearPassword();
          }
        });
  }

  private void startVerifyAgain() {
    // 再次发起身份认证
    startIdentifyVerify();
  }

  /**
   * 提交新交易密码
   */
  private void submitNewPwd() {
    // TextUtils.equals also treats two nulls as equal; a mismatch sends nothing and shows a dialog
    // whose button goes back to step 1.
    if (!TextUtils.equals(newPwd, confirmPwd)) {
      Tip.showCommitConfirm(ModifyTradePwdActivity.this,
          getString(R.string.twise_password_no_match),
          () -> {
            // 清空确认密码，切换到 设置新交易密码
            resetToNewPwdStep();
          },
          getString(R.string.trade_pwd_input_again));
      return;
    }
    UpdateTradePwdRequestBody requestBody = new UpdateTradePwdRequestBody();
    // The old password from step 0 is encrypted and sent again with the new one.
    requestBody.setTraderPwd(CryptoUtil.encrypt(oldPwd));
    requestBody.setNewTraderPwd(CryptoUtil.encrypt(newPwd));
    userLoader
        .updateTradePwd2FA(requestBody)
        .compose(bindToLifecycle())
        .compose(new WithLoading<>(this))
        .subscribe(new ResponseObserver<BaseResponse>() {
          @Override
          public void onNext(BaseResponse response) {
            super.onNext(response);
            if (response.isSuccess()) {
              // A changed password clears the trade-verified flag kept by SecureManager.
              SecureManager.instance.setTradeVerified(false);
              Tip.showToastResId(R.string.modify_success);
              // 修改交易密码成功，直接退出
              setResult(RESULT_OK);
              finish();
            } else {
              Tip.showShortToast(response.getMsg());
              // 修改失败，让输入新密码
              step = 1;
              passwordView.clearPassword();
              refreshStep();
            }
          }

          @Override
          public void onError(Throwable t) {
            super.onError(t);
            // 修改失败，让输入新密码
            step = 1;
            passwordView.clearPassword();
            refreshStep();
          }
        });
  }

  private void resetToNewPwdStep() {
    // 回到设置新交易密码步骤
    step = 1;
    passwordView.clearPassword();
    // Same effect as refreshStep, which only calls updateStepText.
    updateStepText();
  }

  /**
   * 刷新设置密码步骤信息.
   */
  private void refreshStep() {
    updateStepText();
  }

  /**
   * The title bar back button asks first; the yes button finishes this page.
   */
  private void onBackClick(View view) {
    Tip.showCenteredMessageDialog(
        ModifyTradePwdActivity.this,
        getString(R.string.give_up_modify_trade_password),
        getString(R.string.yes),
        this::finish,
        getString(R.string.no),
        null);
  }

  @Override
  public void onBackPressed() {
    // Hardware back asks too; yes runs the default back handling and the no button is given no
    // action.
    Tip.showCenteredMessageDialog(
        ModifyTradePwdActivity.this,
        getString(R.string.give_up_modify_trade_password),
        getString(R.string.yes),
        super::onBackPressed,
        getString(R.string.no),
        null);
  }

  /**
   * 开启身份验证页面.
   */
  private void startIdentifyVerify() {
    // Started with false as the second argument; on RESULT_OK the activity handed to the callback
    // takes that result and finishes.
    TradePwdIdentifyActivity.startIdentifyForResult(ModifyTradePwdActivity.this, false,
        (activity, requestCode, resultCode, data) -> {
          if (resultCode == RESULT_OK) {
            // 身份验证成功，关闭页面
            activity.setResult(resultCode);
            activity.finish();
          }
        });
  }
}
