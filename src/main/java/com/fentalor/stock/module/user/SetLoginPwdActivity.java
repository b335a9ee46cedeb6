/*
 * Lets the signed-in user set a login password, with or without an SMS captcha. The launch extras
 * decide three things: whether a captcha is needed, whether the account is an institution account,
 * and possibly a captcha already obtained. When a captcha is needed, onCreate does two things: it
 * listens on the app's bus for captcha responses that fill the field, and it sends an SMS. A
 * 60-second timer drives the resend control. Edits in either input re-evaluate the submit button.
 * Submitting sends the encrypted password and the captcha. On success the credentials are handed
 * to biometric login setup, and once that completes the activity finishes with RESULT_OK.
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
import com.fentalor.stock.utils.ClickUtil;
import com.fentalor.stock.utils.CryptoUtil;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.AuthInputView;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.OnActivityResultListener;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserInfo;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.request.SetLoginPasswordRequestBody;
import com.yx.basic.model.http.api.user.response.CaptchaResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.Check;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.Utils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import biometric.BiometricLoginManager;

import observer.ResponseObserver;

import com.jakewharton.rxbinding4.view.RxView;

/**
 * The activity registers itself as the after-text listener of both inputs, so every edit in either
 * one re-runs afterTextChanged.
 */
public class SetLoginPwdActivity extends BaseActivity implements AuthInputView.AfterTextChangeListener {

    private UserLoader userLoader;

    private TextView sendSmsView;          //发送验证码
    private AuthInputView captchaInput;      //验证码输入框
    private TextView resendSmsView;        //重新发送验证码
    private AuthInputView passwordInput;   //登录密码输入框
    private Button submitButton;            //确定按钮

    private String areaCode;        //国家码
    private String phoneNumber;     //手机号

    /**
     * Becomes true only after the server accepts the password and biometric setup has called back.
     * onBackPressed reads it so it does not override RESULT_OK.
     */
    private boolean pwdSaved;  //密码是否保存成功

    /**
     * Holds the captcha passed in at launch. When it is null or empty, submitPassword falls back
     * to the typed value.
     */
    private String captchaCode;   //短信验证码
    private boolean needCaptcha;    //是否需要验证码
    private boolean isOrg;          //是否机构用户

    /**
     * Counts down 60 seconds in 1-second ticks. Each tick keeps the resend view disabled and shows
     * the whole seconds left, for example 42,000 ms remaining gives 42. The timer is handed to
     * UserUtil.sendPhoneCaptcha and cancelled in onDestroy.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            resendSmsView.setCompoundDrawables(null, null, null, null);
            resendSmsView.setEnabled(false);
            resendSmsView.setTextColor(getResources().getColor(R.color.dark_third_text_color));
            resendSmsView.setText(String.format(getString(R.string.get_again), millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            // Resending becomes possible again only once the full minute has run out.
            resendSmsView.setEnabled(true);
            resendSmsView.setTextColor(getResources().getColor(R.color.textColorPrimary));
            resendSmsView.setText(getString(R.string.resend));
        }
    };

    /**
     * These defaults hold until initBaseView overwrites them from the launching intent.
     */
    public SetLoginPwdActivity() {
        userLoader = new UserLoader();
        pwdSaved = false;
        needCaptcha = true;   //默认需要验证码
        captchaCode = "";
    }

    /**
     * The resulting code is RESULT_OK after a save, or RESULT_CANCELED when the user backs out
     * before one.
     */
    public static void launchForResult(BaseActivity activity, boolean needCaptcha,
                                       String captcha, boolean isOrg, OnActivityResultListener listener) {
        activity.startActivityForResult(new Intent(activity, SetLoginPwdActivity.class)
                .putExtra("key_need_captcha", needCaptcha)
                .putExtra("captcha", captcha)
                .putExtra("key_is_org", isOrg), listener);
    }

    /**
     * 提交密码
     */
    private void submitPassword() {
        // A captcha passed in at launch wins over the input field. Only a null or empty one falls
        // back to what the user typed.
        String phoneCaptcha = captchaCode;
        if (TextUtils.isEmpty(phoneCaptcha)) {
            phoneCaptcha = captchaInput.getInputString();
        }
        String password = passwordInput.getInputString();

        SetLoginPasswordRequestBody requestBody = new SetLoginPasswordRequestBody();
        // The password goes into the request only in encrypted form. The needCaptcha flag is sent
        // along with it.
        requestBody.setPassword(CryptoUtil.encrypt(password));
        requestBody.setPhoneCaptcha(phoneCaptcha);
        requestBody.setNeedCaptcha(needCaptcha);

        userLoader.setLoginPassword(requestBody)
                .compose(this.bindToLifecycle())
                .compose(new WithLoading<>(this))
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        super.onNext(baseResponse);
                        if (baseResponse.isSuccess()) {
                            UserInfo userInfo = SingleManager.getUserInfo();
                            // The institution flag is passed as 1 or 0, together with the area
                            // code, the phone number and the password held on the request body.
                            BiometricLoginManager.instance.saveLoginInfo(isOrg ? 1 : 0,areaCode,
                                    phoneNumber, requestBody.getPassword());
                            // Setting the result, the saved flag and finishing all wait until
                            // biometric setup calls back, so the screen stays open during that
                            // step. The local extend status gets its lowest bit set, for example 4
                            // becomes 5, and its other bits are kept.
                            BiometricLoginManager.instance.runAfterSetup(SetLoginPwdActivity.this, () -> {
                                //此处保存用户的设置状态
                                userInfo.setExtendStatus((userInfo.getExtendStatus() | 1));
                                Tip.showShortToast(getString(R.string.set_success));
                                setResult(RESULT_OK);
                                pwdSaved = true;
                                finish();
                                return null;
                            });
                        } else {
                            // A rejected request leaves both inputs as typed, so the user can
                            // correct them and submit again.
                            Tip.showShortToast(baseResponse.getMsg());
                        }
                    }
                });
    }

    private void onSubmitClick(View view) {
        submitPassword();
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_login_pwd;
    }

    @Override
    protected void initBaseView() {
        // The defaults apply when an extra is absent, as with launch(), which passes only the
        // institution flag: a captcha is required and the account is not an institution account.
        // captchaCode can end up null, and submitPassword treats that as empty.
        needCaptcha = getIntent().getBooleanExtra("key_need_captcha", true);
        captchaCode = getIntent().getStringExtra("captcha");
        isOrg = getIntent().getBooleanExtra("key_is_org", false);

        TitleBar titleBar = findViewById(R.id.title_bar);
        TextView tvHintView = findViewById(R.id.title_hint_tv);
        View smsContainer = findViewById(R.id.sms_container);
        View captchaInputContainer = findViewById(R.id.captcha_container);
        sendSmsView = findViewById(R.id.send_sms_tv);
        captchaInput = findViewById(R.id.captcha_et);
        resendSmsView = findViewById(R.id.resend_sms_tv);
        passwordInput = findViewById(R.id.password_et);
        submitButton = findViewById(R.id.set_btn);

        titleBar.setLeftViewOnClickListener(this::onBackClick);
        captchaInput.setAfterTextChangeListener(this);
        passwordInput.setAfterTextChangeListener(this);

        // The phone number and area code come from the shared user info and are shown as "+code
        // number", with the number formatted by Utils.encryptPhoneNumber.
        phoneNumber = SingleManager.getUserInfo().getPhoneNumber();
        areaCode = SingleManager.getUserInfo().getAreaCode();
        sendSmsView.setText(String.format("+%s %s", areaCode, Utils.encryptPhoneNumber(phoneNumber)));

        // throttleFirst drops any tap that arrives within 500 ms of one already handled. The view
        // is disabled before the send call.
        RxView.clicks(resendSmsView)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NextObserver<Unit>() {
                    @Override
                    public void onNext(Unit view) {
                        resendSmsView.setEnabled(false);
                        UserUtil.sendPhoneCaptcha(areaCode, phoneNumber, 106,
                                countDownTimer, SetLoginPwdActivity.this, resendSmsView, isOrg);
                    }
                });
        submitButton.setOnClickListener(this::onSubmitClick);

        // Without a captcha, the SMS row becomes INVISIBLE and keeps its space, while the captcha
        // row becomes GONE and leaves the layout. The password field and the button get touch
        // areas enlarged by 60 dp and 80 dp.
        if (!needCaptcha) {  //不需要验证码
            tvHintView.setText(R.string.set_login_pwd);
            smsContainer.setVisibility(View.INVISIBLE);
            captchaInputContainer.setVisibility(View.GONE);
            ClickUtil.expandClickArea(passwordInput, UIUtil.dip2px(60f));
            ClickUtil.expandClickArea(submitButton, UIUtil.dip2px(80f));
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_CANCELED is set only while no password has been saved.
        if (!pwdSaved) {
            setResult(RESULT_CANCELED);
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This relies on needCaptcha, areaCode and phoneNumber already holding their intent and
        // user-info values by the time super.onCreate returns.
        if (needCaptcha) { //需要验证码
            SingleManager.getRxBus()
                    .toAutoLifecycleObservable(this, CaptchaResponse.class)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new NextObserver<CaptchaResponse>() {
                        @Override
                        public void onNext(CaptchaResponse captchaResponse) {
                            // Each captcha posted on the bus replaces the field's text and moves
                            // the cursor to its end, which also re-runs afterTextChanged.
                            captchaInput.getEditText().setText(captchaResponse.getCaptcha());
                            captchaInput.getEditText().setSelection(captchaInput.getEditText().length());
                        }
                    });
            // The first SMS goes out as soon as the screen opens, starting the same countdown that
            // the resend control uses.
            UserUtil.sendPhoneCaptcha(areaCode, phoneNumber, 106,
                    countDownTimer, this, resendSmsView, isOrg);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops any pending ticks from updating the views of an activity that has been
        // destroyed.
        countDownTimer.cancel();
    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean enable;
        // With a captcha, both fields must be non-empty. Without one, only the password counts.
        // For example, a typed captcha with an empty password leaves the button disabled.
        if (needCaptcha) {
            enable = !Check.isEmpty(captchaInput.getInputString())
                    && !Check.isEmpty(passwordInput.getInputString());
        } else {
            enable = !Check.isEmpty(passwordInput.getInputString());
        }
        submitButton.setEnabled(enable);
    }

    /**
     * 打开页面
     */
    public static void launch(Activity activity) {
        // Starts the screen without waiting for a result and without a captcha extra, so a captcha
        // is required and must be typed or filled from the bus.
        activity.startActivity(new Intent(activity, SetLoginPwdActivity.class)
                .putExtra("key_is_org", SingleManager.getUserInfo().isOrg()));
    }
}
