/*
 * Lets the user bind a new phone number: a number and an SMS captcha are entered, confirm is
 * enabled only while both are non-empty, and the number is sent encrypted with its area code. A
 * 60-second CountDownTimer locks the resend link between captcha requests, and captcha values
 * posted on the RxBus as CaptchaResponse are filled into the captcha field. After a successful
 * replace the stored user info is refreshed and the page finishes with RESULT_OK; code 300202
 * leads instead to finishing with result 301.
 */
package com.fentalor.stock.module.user;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.CryptoUtil;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.AuthInputView;
import com.fentalor.stock.views.PhoneInputView;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.request.ReplacePhoneRequestBody;
import com.yx.basic.model.http.api.user.response.CaptchaResponse;
import com.yx.basic.model.http.api.user.response.UserInfoResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.Function;

import observer.ResponseObserver;
import com.trello.rxlifecycle4.android.ActivityEvent;

/**
 * new phone page.
 */
public class NewPhoneActivity extends BaseActivity {

  private UserLoader userLoader = new UserLoader();
  private PhoneInputView phoneInput;
  private AuthInputView captchaInput;
  private Button confirmBtn;
  private TextView resendSmsText;
  /**
   * Set only when the replace succeeds; the final observer relies on it because it only sees the
   * later user info reply.
   */
  private boolean phoneReplaced;
  /**
   * Ticks once a second for 60 seconds, showing whole seconds left, so 59999 ms shows 59; it is
   * handed to UserUtil.sendPhoneCaptcha and cancelled in onDestroy.
   */
  private CountDownTimer countDownTimer =
      new CountDownTimer(60000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {

          resendSmsText.setEnabled(false);
          resendSmsText.setTextColor(getResources().getColor(R.color.colorTipHint));
          resendSmsText.setText(
              String.format(getString(R.string.reget_captcha_s), millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
          // When time runs out the link is enabled again with its normal color and text.
          resendSmsText.setEnabled(true);
          resendSmsText.setTextColor(getResources().getColor(R.color.textColorPrimary));
          resendSmsText.setText(getString(R.string.reget_captcha));
        }
      };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_new_phone);
    initView();
    // Results are moved to the main thread because the handler writes into the captcha EditText.
    SingleManager.getRxBus()
        .toAutoLifecycleObservable(this, CaptchaResponse.class)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            new NextObserver() {
              @Override
              public void onNext(Object o) {
                fillCaptcha((CaptchaResponse) o);
              }

              public void fillCaptcha(CaptchaResponse captchaResponse) {
                captchaInput.getEditText().setText(captchaResponse.getCaptcha());
                // Puts the cursor after the filled captcha.
                captchaInput.getEditText().setSelection(captchaInput.getEditText().length());
              }
            });
  }

  private void initView() {
    phoneInput = findViewById(R.id.phone_number_et);
    captchaInput = findViewById(R.id.captcha_et);
    confirmBtn = findViewById(R.id.confirm_btn);
    resendSmsText = findViewById(R.id.resend_sms_tv);
    // A stored area code, if present, replaces the input's default.
    String hisAreaCode = UserUtil.getHistoryAreaCode();
    if (!TextUtils.isEmpty(hisAreaCode)) {
      phoneInput.setAreaCode(hisAreaCode);
    }
    confirmBtn.setOnClickListener(this::onConfirmClick);
    phoneInput.setAfterTextChangeListener(this::onPhoneTextChanged);
    captchaInput.setAfterTextChangeListener(this::onCaptchaTextChanged);
    resendSmsText.setOnClickListener(this::onResendClick);
    findViewById(R.id.service_layout).setOnClickListener(this::onServiceClick);
  }

  private void onServiceClick(View view) {
    UserUtil.showTipDialog(this);
  }


  private void onResendClick(View view) {
    requestCaptcha();
  }


  private void onConfirmClick(View view) {
    submitReplacePhone();
  }


  private void onPhoneTextChanged(Editable editable) {
    updateConfirmEnabled();
  }


  private void onCaptchaTextChanged(Editable editable) {
    updateConfirmEnabled();
  }

  /**
   * 请求短信验证码.
   */
  private void requestCaptcha() {
    // Only emptiness of the number is checked here; the area code, the fixed value 103 and the org
    // flag from the user info go along with it.
    String newPhone = phoneInput.getInputString();
    if (TextUtils.isEmpty(newPhone)) {
      Tip.showShortToast(getString(R.string.phone_empty));
      return;
    }
    UserUtil.sendPhoneCaptcha(phoneInput.getAreaCode(), newPhone,
        103, countDownTimer, this,
        resendSmsText, SingleManager.getUserInfo().isOrg());
  }

  private void openService() {
    UserUtil.showTipDialog(NewPhoneActivity.this);
  }

  private void submitReplacePhone() {
    ReplacePhoneRequestBody requestBody = new ReplacePhoneRequestBody();
    requestBody.setAreaCode(phoneInput.getAreaCode());
    requestBody.setCaptcha(captchaInput.getInputString());
    // Only the phone number is encrypted; the area code and captcha are sent as typed.
    requestBody.setPhoneNumber(CryptoUtil.encrypt(phoneInput.getInputString()));

    userLoader
        .replacePhone(requestBody)
        .compose(bindUntilEvent(ActivityEvent.DESTROY))
        .compose(new WithLoading<>(this))
        .flatMap(
            new Function<BaseResponse, ObservableSource<? extends BaseResponse>>() {
              @Override
              public ObservableSource<? extends BaseResponse> apply(BaseResponse baseResponse) {
                // On success the local number is updated and the chain moves on to fetching the
                // full user info.
                if (baseResponse.isSuccess()) {
                  Tip.showShortToast(getString(R.string.replace_success));
                  SingleManager.getUserInfo().setPhoneNumber(phoneInput.getInputString());
                  phoneReplaced = true;
                  return userLoader.getUserInfoAggregation();
                } else if (baseResponse.getCode() == 300202) {
                  // 提示后退出，重新身份校验
                  Tip.showCommitConfirm(NewPhoneActivity.this,
                      baseResponse.getMsg(), () -> finishWithCode301(),
                      getString(R.string.retry_verify));
                } else if (baseResponse.getCode() == 300700) {
                  Tip.showCenteredMessageDialog(NewPhoneActivity.this,
                      getString(R.string.phone_number_has_register_tip),
                      getString(R.string.customer_service),
                      () -> openService(),
                      getString(R.string.cancel), null);
                } else {
                  Tip.showShortToast(baseResponse.getMsg());
                }
                // Every failure path ends in Observable.never(), so the observer below receives
                // nothing and the page stays open behind the dialog or toast.
                return Observable.never();
              }
            })
        .subscribe(
            new ResponseObserver<BaseResponse>() {
              @Override
              public void onNext(BaseResponse response) {
                // User info is saved only if that fetch succeeded, but the page still finishes
                // with RESULT_OK once the phone was replaced.
                if (response.isSuccess()) {
                  SingleManager.getUserInfo().saveUserInfo((UserInfoResponse) response.getData());
                }
                if (phoneReplaced) {
                  setResult(RESULT_OK);
                  finish();
                }
              }
            });
  }

  private void finishWithCode301() {
    // Result 301 is what the button of the 300202 dialog returns to the caller.
    setResult(301);
    finish();
  }

  private void updateConfirmEnabled() {
    confirmBtn.setEnabled(
        !TextUtils.isEmpty(phoneInput.getInputString())
            && !TextUtils.isEmpty(captchaInput.getInputString()));
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Stops pending ticks so they no longer update views after the page is destroyed.
    countDownTimer.cancel();
  }
}
