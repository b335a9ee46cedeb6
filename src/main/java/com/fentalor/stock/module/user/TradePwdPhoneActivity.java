/*
 * Runs the SMS-captcha step of resetting a trade password. On creation it sends a captcha for
 * scene 201 and hands a 60-second countdown to UserUtil, and a captcha posted on the app's RxBus
 * fills the input automatically. Resend, verify and the first send all use scene 201. A verified
 * captcha is passed to ResetTradePwdActivity, and a RESULT_OK or 301 from there is sent back to
 * this screen's caller before it closes. Both back paths ask the user to confirm giving up first.
 */
package com.fentalor.stock.module.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.AuthInputView;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.response.CaptchaResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import observer.ResponseObserver;

public class TradePwdPhoneActivity extends BaseActivity {

    private TextView phoneNumberTv;
    private TextView resendSmsTv;
    private AuthInputView captchaEt;
    private Button nextBtn;
    private UserLoader userLoader = new UserLoader();
    /**
     * 设置倒计时
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000L,
            1000L) {
        @Override
        public void onTick(long millisUntilFinished) {
            resendSmsTv.setEnabled(false);
            resendSmsTv.setTextColor(getResources().getColor(R.color.colorTipHint));
            // Integer division turns the remaining milliseconds into seconds, e.g. 59999 ms shows
            // 59.
            resendSmsTv.setText(String.format(getString(R.string.reget_captcha_s),
                    millisUntilFinished / 1000L));
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the resend label becomes tappable again.
            resendSmsTv.setEnabled(true);
            resendSmsTv.setTextColor(getResources().getColor(R.color.textColorPrimary));
            resendSmsTv.setText(getString(R.string.reget_captcha));
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_pwd_phone);
        initViews();
        // 处理获取到的验证码
        SingleManager.getRxBus().toAutoLifecycleObservable(this, CaptchaResponse.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NextObserver<CaptchaResponse>() {
                    @Override
                    public void onNext(CaptchaResponse captchaResponse) {
                        captchaEt.getEditText().setText(captchaResponse.getCaptcha());
                        captchaEt.getEditText().setSelection(captchaEt.getEditText().length());
                    }
                });
        // The first captcha is requested as soon as the screen opens, without a tap.
        UserUtil.sendCaptchaWithToken(201,
                countDownTimer, this, resendSmsTv);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so no later tick touches the views of a destroyed activity.
        countDownTimer.cancel();
    }

    @Override
    public void onBackPressed() {
        // The system back key goes through a confirm dialog; only "yes" really goes back.
        Tip.showCenteredMessageDialog(TradePwdPhoneActivity.this, getString(R.string.give_up_reset_trade_password), getString(R.string.yes), this::performBack, getString(R.string.no), null);
    }

    private void performBack() {
        // Calls the superclass directly to get around the dialog in the overridden onBackPressed.
        super.onBackPressed();
    }

    private void initViews() {
        TitleBar titleBar = findViewById(R.id.title_bar);

        phoneNumberTv = findViewById(R.id.phone_number_tv);
        // Shows the masked number from getEncryptPhoneNumber as "+<area code> <number>", while
        // resend sends to the unmasked number.
        phoneNumberTv.setText(String.format("+%s %s", SingleManager.getUserInfo().getAreaCode(), SingleManager.getUserInfo().getEncryptPhoneNumber()));
        resendSmsTv = findViewById(R.id.resend_sms_tv);
        captchaEt = findViewById(R.id.captcha_et);
        nextBtn = findViewById(R.id.next_btn);

        titleBar.getLeftView().setOnClickListener(this::onBackClicked);
        findViewById(R.id.phone_no_use).setOnClickListener(this::onNoPhoneClicked);
        findViewById(R.id.service_layout).setOnClickListener(this::onServiceClicked);
        // throttleFirst keeps one tap per 500 ms, and the label is disabled at once so it cannot
        // be tapped again while a send is in flight.
        com.jakewharton.rxbinding4.view.RxView.clicks(resendSmsTv)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NextObserver<Unit>() {
                    @Override
                    public void onNext(Unit clickEvent) {
                        resendSmsTv.setEnabled(false);
                        String areaCode = SingleManager.getUserInfo().getAreaCode();
                        String phoneNumber = SingleManager.getUserInfo().getPhoneNumber();
                        UserUtil.sendPhoneCaptcha(areaCode, phoneNumber, 201,
                                countDownTimer, TradePwdPhoneActivity.this, resendSmsTv, SingleManager.getUserInfo().isOrg());
                    }
                });
        nextBtn.setOnClickListener(this::onNextClicked);
        captchaEt.setAfterTextChangeListener(this::onCaptchaTextChanged);
    }

    private void onCaptchaTextChanged(Editable s) {
        if (TextUtils.isEmpty(s)) {
            nextBtn.setEnabled(false);
        } else {
            nextBtn.setEnabled(true);
        }
    }

    private void onNoPhoneClicked(View v) {
        Tip.showCenteredMessageDialog(TradePwdPhoneActivity.this,
                getString(R.string.if_phone_no_use), getString(R.string.customer_service),
                this::contactService,
                getString(R.string.cancel), null);
    }

    private void contactService() {
        UserUtil.showTipDialog(this);
    }

    private void onServiceClicked(View v) {
        UserUtil.showTipDialog(this);
    }

    /**
     * The title-bar back asks the same question, but "yes" finishes the screen directly.
     */
    private void onBackClicked(View v) {
        Tip.showCenteredMessageDialog(this,
                getString(R.string.give_up_reset_trade_password), getString(R.string.yes), this::finish, getString(R.string.no), null);
    }

    private void onNextClicked(View v) {
        verifyCaptcha();
    }

    private void verifyCaptcha() {
        // Kept final so the same captcha that was verified is the one passed on to
        // ResetTradePwdActivity.
        final String captcha = captchaEt.getInputString();
        userLoader.verifyCaptcha(captcha, 201)
                .compose(bindToLifecycle())
                .compose(new WithLoading<>(TradePwdPhoneActivity.this))
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse result) {
                        super.onNext(result);
                        if (result.isSuccess()) {
                            Intent intent = new Intent(TradePwdPhoneActivity.this, ResetTradePwdActivity.class);
                            intent.putExtra("key_phone_captcha", captcha);
                            startActivityForResult(intent, (activity, requestCode, resultCode, data) -> {
                                // Both codes are forwarded up. TradePwdIdentifyActivity finishes
                                // on RESULT_OK and clears its input on 301. Any other result
                                // leaves the user on this screen.
                                if (Activity.RESULT_OK == resultCode || 301 == resultCode) {
                                    // 重置交易成功后，直接返回
                                    activity.setResult(resultCode);
                                    activity.finish();
                                }
                            });
                        } else {
                            Tip.showShortToast(result.getMsg());
                        }
                    }
                });
    }


}
