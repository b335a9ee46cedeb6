/*
 * Drives a one-time-code screen. It reads the phone, area code, email, fund account and a numeric
 * service type from the launching intent, sends a code for that type, and then submits the
 * six-character entry to the matching verify, login, register, unbind or fund-account endpoint.
 * Sending (dispatchRequest) and submitting (submitCaptcha) both branch on serviceType, so a new
 * type needs a branch in each. Every UserUtil send call receives the shared countDownTimer and
 * resendTv. Codes posted on the Rx bus are filled into the grid automatically, and a finished grid
 * submits on its own unless the invite-code field is shown, in which case the confirm button
 * submits. Results go back through setResult, and the codes that child screens return decide
 * whether this screen finishes, resends or clears the grid.
 */
package com.fentalor.stock.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.bean.PrivacyCodeInfo;
import com.fentalor.stock.model.storage.sharedpreferences.SettingsPrefs;
import com.fentalor.stock.module.user.login.LoginDialogs;
import com.fentalor.stock.utils.CryptoUtil;
import com.fentalor.stock.utils.ResourceUtils;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.AuthInputView;
import com.fentalor.stock.views.GridPasswordView;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.OnActivityResultListener;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserInfo;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.request.CaptchaLoginRequestBody;
import com.yx.basic.model.http.api.user.response.CaptchaResponse;
import com.yx.basic.model.http.api.user.response.LoginResponse;
import com.yx.basic.model.http.api.user.response.QueryFundAccountForgetPwdRes;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.SharedPrefsUtils;
import com.yx.basic.utils.Utils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import biometric.BiometricLoginManager;

import feature.FeatureSwitch;

import observer.ResponseObserver;

import com.trello.rxlifecycle4.android.ActivityEvent;

public class CaptchaActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_captcha;
    }

    /**
     * Intent extra keys read in onCreate and initViews. KEY_AREA_CODE and KEY_PHONE are also
     * looked up inside the KEY_REGISTER_INFO bundle, whose values win when that bundle is present.
     */
    public static final String KEY_AREA_CODE = "key_area_code";
    public static final String KEY_PHONE = "key_phone";
    public static final String KEY_SERVICE_TYPE = "key_service_type";
    public static final String KEY_ENCRYPT_PHONE = "key_encrypt_phone";
    public static final String KEY_ACCOUNT = "key_account";
    public static final String KEY_EMAIL = "key_email";
    public static final String KEY_PRIVACY_CODE = "key_privacy_code";

    /**
     * KEY_REGISTER_INFO carries a Bundle. After a successful verifyPhoneCaptcha that bundle is
     * forwarded to the next screen, with the entered code added under KEY_CAPTCHA.
     */
    public static final String KEY_REGISTER_INFO = "key_register_info";
    public static final String KEY_CAPTCHA = "key_captcha";
    public static final String KEY_IS_ORG = "key_is_org";
    /**
     * Read into forgetPwdType in initViews, defaulting to 1 when absent.
     */
    public static final String KEY_FUND_ACCOUNT_FORGET_PWD_TYPE = "key_fund_account_forget_pwd_type";
    public static final String KEY_FUND_ACCOUNT = "KEY_FUND_ACCOUNT";
    public static final String KEY_IS_REGISTER = "KEY_IS_REGISTER";

    private TextView sendToTv;
    private TextView otherStyleTv;
    private GridPasswordView passwordView;
    private String phone;
    private String areaCode;
    private TextView resendTv;
    /**
     * Sixty-second countdown that ticks once a second; it is passed to every UserUtil send call
     * and cancelled in onDestroy. onTick disables resend and shows the whole seconds left: 42,500
     * ms remaining gives 42 through integer division.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            resendTv.setCompoundDrawables(null, null, null, null);
            resendTv.setEnabled(false);
            resendTv.setTextColor(getResources().getColor(R.color.dark_third_text_color));
            resendTv.setText(String.format(getString(R.string.get_again), millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            resendTv.setEnabled(true);
            resendTv.setTextColor(getResources().getColor(R.color.textColorPrimary));
            resendTv.setText(getString(R.string.resend));
        }
    };
    /**
     * Selects both the send path in dispatchRequest and the submit path in submitCaptcha; it is 0
     * when the extra is missing.
     */
    private int serviceType;
    private boolean encryptPhone;
    private String email;
    private String fundAccount;
    // 2 为邮箱验证, 其他为短信验证
    private int forgetPwdType = 1;
    // 防止重复提交
    private boolean submitting = false;

    private boolean isOrg = false;
    private PrivacyCodeInfo privacyCode;
    /**
     * Set once an auto-filled code arrives; after that, window-focus changes no longer pull focus
     * to the grid.
     */
    private boolean focusDone;
    private View inviteCodeLayout;
    private AuthInputView inviteCodeInput;
    private TextView titleTv;
    private TextView inviteCodeMsgTv;
    private View confirmButton;
    /**
     * Read once when the activity is constructed. Together with isRegister it decides whether the
     * invite-code field is shown and whether a finished grid submits by itself.
     */
    private boolean inviteCodeShown = FeatureSwitch.isEnabled(Feature.INVITATION_CODE_SHOW);
    private boolean isRegister = false;
    /**
     * Shared loader for invite-code checks and fund-account lookups; the other requests each build
     * their own UserLoader.
     */
    private final UserLoader userLoader = new UserLoader();

    @Override
    public void onBackPressed() {
        // Marks a back press with result -100, the same code that handleActivityResult forwards
        // when a child screen returns it.
        setResult(-100);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        serviceType = getIntent().getIntExtra(KEY_SERVICE_TYPE, 0);
        // 用来判断手机号是否加密显示
        encryptPhone = getIntent().getBooleanExtra(KEY_ENCRYPT_PHONE, false);
        privacyCode = (PrivacyCodeInfo) getIntent().getSerializableExtra(KEY_PRIVACY_CODE);
        // 用来判断机构用户场景
        isOrg = getIntent().getBooleanExtra(KEY_IS_ORG, false);
        // Register-flow callers put the area code and phone in a nested bundle; when that bundle
        // exists, its values replace the top-level extras.
        Bundle registerBundle = getIntent().getBundleExtra(KEY_REGISTER_INFO);
        if (registerBundle != null) {
            areaCode = registerBundle.getString(KEY_AREA_CODE);
            phone = registerBundle.getString(KEY_PHONE);
        } else {
            areaCode = getIntent().getStringExtra(KEY_AREA_CODE);
            phone = getIntent().getStringExtra(KEY_PHONE);
        }
        email = getIntent().getStringExtra(KEY_EMAIL);
        fundAccount = getIntent().getStringExtra(KEY_FUND_ACCOUNT);
        isRegister = getIntent().getBooleanExtra(KEY_IS_REGISTER, false);
        // Views are bound before the first send because dispatchRequest hands resendTv to
        // UserUtil.
        initViews();
        dispatchRequest();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so that no tick updates resendTv after the screen is destroyed.
        countDownTimer.cancel();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (passwordView != null) {
            // Clears grid focus after a 200 ms delay, posted on the grid view;
            // onWindowFocusChanged uses the same delay to focus it.
            passwordView.postDelayed(this::clearPasswordFocus, 200);
        }
    }

    private void initViews() {
        ((TitleBar) findViewById(R.id.title_bar)).setLeftViewOnClickListener(this::onLeftClick);
        sendToTv = findViewById(R.id.phone_number_tv);
        titleTv = findViewById(R.id.tv_title_captcha);
        passwordView = findViewById(R.id.grid_password_view);
        resendTv = findViewById(R.id.resend_tv);
        otherStyleTv = findViewById(R.id.tvOtherStyle);
        inviteCodeLayout = findViewById(R.id.layout_invite_code);
        inviteCodeInput = findViewById(R.id.et_invite_code);
        inviteCodeMsgTv = findViewById(R.id.tv_invite_code_msg);
        confirmButton = findViewById(R.id.bt_confirm);
        // Read here, before updateSendInfo, which needs it to choose between showing the email and
        // the phone.
        forgetPwdType = getIntent().getIntExtra(KEY_FUND_ACCOUNT_FORGET_PWD_TYPE, 1);
        updateSendInfo(forgetPwdType);
        passwordView.setOnPasswordChangedListener(new GridPasswordView.PasswordChangedListener() {
            @Override
            public void onTextChanged(String passwordText) {
                // Confirm is enabled only at exactly six characters, so a partial code can't be
                // sent by tapping.
                confirmButton.setEnabled(passwordText.length() == 6);
            }

            @Override
            public void onInputFinish(String password) {
                // Auto-submit on completion is skipped only when the invite field is visible
                // (switch on and register mode), so the user can still type an invite code and tap
                // confirm.
                if (!inviteCodeShown || !isRegister) {
                    submitPasswordInput(CaptchaActivity.this, password);
                }
            }
        });
        inviteCodeInput.setAfterTextChangeListener(this::onInviteCodeChanged);
        confirmButton.setOnClickListener(this::onConfirmClick);
        // Title and invite layout follow the same two flags as the auto-submit check above. With
        // the switch off, the title keeps its layout default.
        if (inviteCodeShown) {
            if (isRegister) {
                titleTv.setText(R.string.fetch_register_captcha_code);
                inviteCodeLayout.setVisibility(View.VISIBLE);
            } else {
                titleTv.setText(R.string.fetch_login_captcha_code);
                inviteCodeLayout.setVisibility(View.GONE);
            }
        } else {
            inviteCodeLayout.setVisibility(View.GONE);
        }
    }

    private void onConfirmClick(View v) {
        String inviteCode = inviteCodeInput.getInputString();
        // A non-empty invite code is checked with the server before submitting; an empty one
        // submits the grid contents directly. A failed request only shows a retry toast and
        // submits nothing.
        if (!TextUtils.isEmpty(inviteCode)) {
            userLoader.checkInviteCode(inviteCode).compose(bindToLifecycle()).compose(new WithLoading<>(this))
                    .subscribe(response -> onInviteCodeChecked(response), throwable -> Tip.showToastResId(R.string.network_error_try_again));
        } else {
            submitCaptcha(passwordView.getPassword());
        }
    }

    private void onInviteCodeChecked(BaseResponse response) {
        if (response.isSuccess()) {
            // The code is read now, so the submission 500 ms later uses what was in the grid when
            // the check succeeded, even if the grid is edited in the meantime.
            String password = passwordView.getPassword();
            // observeOn brings the emission back to the main thread, because delay emits on a
            // background scheduler and submitCaptcha touches views.
            Observable.just(1).delay(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(integer -> submitAfterDelay(password, integer));
        } else {
            // On rejection the server message is shown under the field; onInviteCodeChanged clears
            // the border and hides the message on the next edit.
            inviteCodeInput.showErrorBorder();
            inviteCodeMsgTv.setVisibility(View.VISIBLE);
            inviteCodeMsgTv.setText(response.getMsg());
        }
    }

    /**
     * The integer from Observable.just is ignored; only the captured password matters.
     */
    private void submitAfterDelay(String password, Integer integer) {
        submitCaptcha(password);
    }

    private void onInviteCodeChanged(Editable s) {
        inviteCodeInput.resetBorder();
        inviteCodeMsgTv.setVisibility(View.GONE);
    }

    private void onLeftClick(View v) {
        onBackPressed();
    }

    private void clearPasswordFocus() {
        passwordView.forceInputViewClearFocus();
    }

    private void focusPasswordView() {
        passwordView.forceInputViewGetFocus();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus is requested 200 ms after the window gains focus, but not once an auto-filled code
        // has arrived.
        if (hasFocus && !focusDone) {
            passwordView.postDelayed(this::focusPasswordView, 200);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // 收到验证码事件时自动填入
        SingleManager.getRxBus().toAutoLifecycleObservable(this, CaptchaResponse.class)
                .compose(bindUntilEvent(ActivityEvent.STOP)).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NextObserver<CaptchaResponse>() {
                    @Override
                    public void onNext(CaptchaResponse response) {
                        // Set before filling so that a later window-focus change does not refocus
                        // the grid.
                        focusDone = true;
                        // Filled 100 ms later, posted on the grid view.
                        passwordView.postDelayed(() -> fillCaptcha(response), 100);
                    }

                    private void fillCaptcha(CaptchaResponse response) {
                        passwordView.setPassword(response.getCaptcha());
                    }
                });
    }

    /**
     * Records the channel and updates the destination text. Type 2 shows the masked email; any
     * other type shows the phone as "+area number", masked when encryptPhone is set. For example,
     * areaCode "86" and phone "123" unmasked give "+86 123".
     */
    private void updateSendInfo(int forgetPwdType) {
        this.forgetPwdType = forgetPwdType;
        boolean isEmail = forgetPwdType == 2;
        if (isEmail) {
            sendToTv.setText(Utils.encryptEmail(email));
        } else {
            if (!encryptPhone) {
                sendToTv.setText(String.format("+%s %s", areaCode, phone));
            } else {
                sendToTv.setText(String.format("+%s %s", areaCode, Utils.encryptPhoneNumber(phone)));
            }
        }
        // Type 7 sends no code from dispatchRequest. Its labels follow the channel, resend becomes
        // a customer-service prompt, and otherStyleTv offers a switch of channel. Every other type
        // wires resend to dispatchRequest.
        if (this.serviceType == 7) {
            TextView captchatips = findViewById(R.id.captcha_send_to_tv);
            TextView tipstips = findViewById(R.id.tvSendTips);
            String sendEmailStr = getString(isEmail ? R.string.email_captcha_send_to : R.string.captcha_send_to);
            String tipstipsStr = getString(isEmail ? R.string.verification_email_code_limit : R.string.verification_code_limit);
            captchatips.setText(sendEmailStr);
            tipstips.setText(tipstipsStr);
            resendTv.setText(R.string.cant_get_email_code);
            resendTv.setTextColor(ResourceUtils.getColor(R.color.colorPrimary));
            String showTipTitle = getString(isEmail ? R.string.if_email_no_use : R.string.if_phone_no_use);
            resendTv.setOnClickListener(v -> showCustomerServiceDialog(showTipTitle, v));
            // The other-channel link is shown according to the feature-switch check on the two
            // second-factor settings.
            boolean hasSetEmail = FeatureSwitch.isEnabled(Feature.SETTING_LOGIN2FA_SMS_VERIFICATION, Feature.SETTING_LOGIN2FA_MAIL_VERIFICATION);
            otherStyleTv.setVisibility(hasSetEmail ? View.VISIBLE : View.GONE);
            otherStyleTv.setOnClickListener(this::showSendChannelPicker);
        } else {
            resendTv.setOnClickListener(this::onResendClick);
            otherStyleTv.setVisibility(View.GONE);
        }
    }

    private void showCustomerServiceDialog(String tipTitle, View view) {
        // Confirm runs callCustomerService; cancel has no action attached.
        Tip.showCenteredMessageDialog(this, tipTitle, getString(R.string.customer_service), this::callCustomerService, getString(R.string.cancel), null);
    }

    private void callCustomerService() {
        UserUtil.showTipDialog(this);
    }

    private void onResendClick(View view) {
        dispatchRequest();
    }

    /**
     * Maps serviceType to a send call. Types 0, 1, 2, 3, 5 and 9 first pass through
     * Tip.showCaptchaIfNeeded, whose callback receives a ticket and a random string. Types 4, 6
     * and 8 send at once, and 7 or any other value sends nothing here. For example, type 3 reaches
     * requestCode106Again and sends type 106 with the ticket.
     */
    private void dispatchRequest() {
        if (serviceType == 0) {
            Tip.showCaptchaIfNeeded(this, this::requestCode101Alt, null);
        } else if (serviceType == 1) {
            Tip.showCaptchaIfNeeded(this, this::requestCode102, null);
        } else if (serviceType == 2) {
            Tip.showCaptchaIfNeeded(this, this::requestCode105Alt, null);
        } else if (serviceType == 3 || serviceType == 5) {
            Tip.showCaptchaIfNeeded(this, this::requestCode106Again, null);
        } else if (serviceType == 4 || serviceType == 6) {
            UserUtil.sendPhoneCaptcha(areaCode, phone, 104, countDownTimer, this, resendTv, isOrg);
        } else if (serviceType == 8) {
            UserUtil.sendPhoneCaptcha(areaCode, phone, 302, countDownTimer, this, resendTv, isOrg);
        } else if (serviceType == 9) {
            Tip.showCaptchaIfNeeded(this, this::requestCode106, null);
        }
    }

    private Unit requestCode105Alt(String s, String s1) {
        return requestCode105(s, s1);
    }

    /**
     * Sends type 105 without the ticket and random string it receives. The Unit return type lets
     * it serve as a Kotlin two-argument callback, and it returns null.
     */
    private Unit requestCode105(String ticket, String randStr) {
        UserUtil.sendPhoneCaptcha(areaCode, phone, 105, countDownTimer, this, resendTv, isOrg);
        return null;
    }

    /**
     * Sends type 102 together with the ticket pair from the check.
     */
    private Unit requestCode102(String ticket, String randStr) {
        UserUtil.sendPhoneCaptchaWithTicket(areaCode, phone, 102, countDownTimer, this, resendTv, isOrg, ticket, randStr);
        return null;
    }

    private Unit requestCode101Alt(String s, String s1) {
        return requestCode101(s, s1);
    }

    private Unit requestCode101(String ticket, String randstr) {
        UserUtil.sendPhoneCaptchaWithTicket(areaCode, phone, 101, countDownTimer, this, resendTv, isOrg, ticket, randstr);
        return null;
    }

    /**
     * Both requestCode106 (type 9) and requestCode106Again (types 3 and 5) end in the same
     * type-106 send with the ticket pair.
     */
    private Unit requestCode106(String s, String s1) {
        return requestCode106Duplicate(s, s1);
    }

    /**
     * Offers only the channel not in use: a current type of 1 lists EMAIL, and any other type
     * lists SMS.
     */
    private void showSendChannelPicker(View view) {
        List<String> list = new ArrayList<>();
        list.add(forgetPwdType == 1 ? "EMAIL" : "SMS");
        LoginDialogs.showSelectDialog(this, list, (Consumer<String>) this::onSendChannelChosen);
    }

    private void onSendChannelChosen(String s) {
        // Choosing SMS goes through the captcha check first, while EMAIL maps to type 2 and calls
        // sendFundAccountCode directly. For example, in email mode (2) the list holds SMS, so the
        // check runs and requestEmailOrSms calls sendFundAccountCode(1).
        if (s.equals("SMS")) {
            Tip.showCaptchaIfNeeded(this, (ticket, randStr) -> requestEmailOrSms(s, ticket, randStr), null);
        } else {
            sendFundAccountCode(s.equals("EMAIL") ? 2 : 1);
        }
    }

    private Unit requestEmailOrSms(String channel, String ticket, String randStr) {
        // This is reached only from the SMS branch of onSendChannelChosen, so the channel is SMS
        // and the call resolves to type 1.
        sendFundAccountCode(channel.equals("EMAIL") ? 2 : 1);
        return null;
    }

    /**
     * Type 2 queries the email for fundAccount; any other type queries the phone and area code. On
     * success the fields are replaced, then updateSendInfo redraws the destination and stores the
     * new forgetPwdType, which verifyFundAccountCode later sends. A failed response shows its
     * message and leaves the channel unchanged.
     */
    private void sendFundAccountCode(int type) {
        if (type == 2) {
            userLoader.queryFundAccountEmail(fundAccount).compose(new WithLoading<>(this)).compose(bindToLifecycle()).subscribe(new ResponseObserver<BaseResponse<QueryFundAccountForgetPwdRes>>() {
                @Override
                public void onNext(BaseResponse<QueryFundAccountForgetPwdRes> response) {
                    if (!response.isSuccess()) {
                        Tip.showErrorToast(response.getMsg());
                        return;
                    }
                    email = response.getData().getEmail();
                    updateSendInfo(type);
                    Tip.showErrorToastRes(R.string.sent_successfully);
                }
            });
        } else {
            userLoader.queryFundAccountPhone(fundAccount).compose(new WithLoading<>(this)).compose(bindToLifecycle()).subscribe(new ResponseObserver<BaseResponse<QueryFundAccountForgetPwdRes>>() {
                @Override
                public void onNext(BaseResponse<QueryFundAccountForgetPwdRes> response) {
                    if (!response.isSuccess()) {
                        Tip.showErrorToast(response.getMsg());
                        return;
                    }
                    areaCode = response.getData().getAreaCode();
                    phone = response.getData().getPhoneNumber();
                    updateSendInfo(type);
                    Tip.showErrorToastRes(R.string.sent_successfully);
                }
            });
        }
    }

    /**
     * Same send as requestCode106Again.
     */
    private Unit requestCode106Duplicate(String s, String s1) {
        UserUtil.sendPhoneCaptchaWithTicket(areaCode, phone, 106, countDownTimer, this, resendTv, isOrg, s, s1);
        return null;
    }

    private Unit requestCode106Again(String s, String s1) {
        UserUtil.sendPhoneCaptchaWithTicket(areaCode, phone, 106, countDownTimer, this, resendTv, isOrg, s, s1);
        return null;
    }

    private void gotoLogin() {
        // CLEAR_TOP together with SINGLE_TOP reuses an existing LoginActivity in the task and
        // drops the screens above it; this screen is then finished as well.
        startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        this.finish();
    }

    /**
     * Maps serviceType to a submit call. Types 0, 1 and 9 verify the code (as 101, 102 and 106)
     * and open a follow-up screen. Types 2, 5 and 6 log in, 3 registers, 7 verifies the
     * fund-account code over the current channel, and 8 unbinds. Unknown types do nothing.
     */
    private void submitCaptcha(String captcha) {
        if (serviceType == 0) {
            verifyPhoneCaptcha(captcha, 101);
        } else if (serviceType == 1) {
            verifyPhoneCaptcha(captcha, 102);
        } else if (serviceType == 2) {
            phoneCaptchaLogin(captcha);
        } else if (serviceType == 3) {
            registerWithCaptcha(captcha, false);
        } else if (serviceType == 4) {
            // 类型 4 在此不提交
        } else if (serviceType == 5) {
            loginOrgCaptcha(captcha);
        } else if (serviceType == 6) {
            loginByCaptcha(captcha);
        } else if (serviceType == 7) {
            verifyFundAccountCode(captcha, forgetPwdType);
        } else if (serviceType == 8) {
            unbindApp(captcha);
        } else if (serviceType == 9) {
            verifyPhoneCaptcha(captcha, 106);
        }
    }

    private void unbindApp(String captcha) {
        UserLoader loader = new UserLoader();
        // Success returns RESULT_OK to the caller; failure only shows the server message and
        // leaves the grid as typed.
        loader.unbindTokenApp(2, captcha).compose(new WithLoading<>(this)).subscribe(new ResponseObserver<BaseResponse>() {
            @Override
            public void onNext(BaseResponse response) {
                super.onNext(response);
                if (response.isSuccess()) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Tip.showShortToast(response.getMsg());
                }
            }
        });
    }

    private void loginOrgCaptcha(String captcha) {
        CaptchaLoginRequestBody requestBody = new CaptchaLoginRequestBody();
        // The phone is encrypted with CryptoUtil before sending, while the area code is sent as
        // is.
        requestBody.setPhoneNumber(CryptoUtil.encrypt(phone));
        requestBody.setAreaCode(areaCode);
        requestBody.setCaptcha(captcha);
        new UserLoader().orgCaptchaLogin(requestBody).compose(bindToLifecycle()).compose(new WithLoading<>(this, getString(R.string.logining))).subscribe(new ResponseObserver<BaseResponse<LoginResponse>>() {
            @Override
            public void onNext(BaseResponse<LoginResponse> response) {
                super.onNext(response);
                // The eight 108xxx codes all share the retry toast. Code 0 records the login
                // history as user type 1, hands the LoginResponse to the user manager and returns
                // RESULT_OK. Any other code shows the server message.
                switch (response.getCode()) {
                    case 108000:
                    case 108007:
                    case 108008:
                    case 108009:
                    case 108010:
                    case 108011:
                    case 108014:
                    case 108015:
                        Tip.showToastResId(R.string.network_error_try_again);
                        break;
                    case 0:
                        BiometricLoginManager.instance.saveLoginHistory(1, areaCode, phone, "");
                        SingleManager.getUserManager().login(response.getData());
                        setResult(RESULT_OK);
                        finish();
                        break;
                    default:
                        Tip.showShortToast(response.getMsg());
                        break;
                }
            }
        });
    }

    private void verifyFundAccountCode(String captcha, int type) {
        UserLoader loader = new UserLoader();
        // type is forgetPwdType, so the code is checked against whichever channel updateSendInfo
        // last recorded.
        loader.verifyFundAccountPhoneCaptcha(fundAccount, captcha, type).compose(new WithLoading<>(this)).compose(bindToLifecycle()).subscribe(new ResponseObserver<BaseResponse>() {
            @Override
            public void onNext(BaseResponse response) {
                super.onNext(response);
                if (response.isSuccess()) {
                    // The screen finishes with RESULT_OK only after the user confirms the success
                    // dialog.
                    Tip.showSimpleConfirm(CaptchaActivity.this,
                            getString(R.string.authentication_successful),
                            getString(R.string.reset_fund_account_password_result_tip),
                            this::finishWithOk);
                } else {
                    Tip.showTips(CaptchaActivity.this, response.getMsg());
                }
            }

            private void finishWithOk() {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void registerWithCaptcha(String captcha, boolean forceRegister) {
        // submitting blocks a second request while one is in flight; it is cleared again in onNext
        // and in onError.
        if (submitting) {
            return;
        }
        submitting = true;
        CaptchaLoginRequestBody requestBody = new CaptchaLoginRequestBody();
        // Display preferences from the current UserInfo are sent along with the request.
        final UserInfo userInfo = SingleManager.getUserInfo();
        requestBody.setLanguageHk(userInfo.getLanguageHk());
        requestBody.setLineColorHk(userInfo.getLineColorHk());
        requestBody.setQuoteChartHk(userInfo.getChartType());

        requestBody.setAreaCode(areaCode);
        requestBody.setPhoneNumber(CryptoUtil.encrypt(phone));
        requestBody.setCaptcha(captcha);
        requestBody.setForceRegister(forceRegister);
        requestBody.setUserType(isOrg ? 1 : 0);
        // This method runs from submitCaptcha for type 3, and through submitRegister from
        // loginByCaptcha's dialogs for type 6. So type 3 sends 106 and type 6 sends 104.
        requestBody.setCaptchaType(serviceType == 6 ? 104 : 106);
        // Privacy consent values are copied only when both the code info and its map exist; a key
        // missing from the map yields null.
        if (privacyCode != null && privacyCode.getSetMap() != null) {
            final Map<String, Integer> privacyMap = privacyCode.getSetMap();
            requestBody.setPhoneSet(privacyMap.get("phoneSet"));
            requestBody.setSmsSet(privacyMap.get("smsSet"));
            requestBody.setEmailSet(privacyMap.get("emailSet"));
            requestBody.setMailSet(privacyMap.get("mailSet"));
        }
        String inviteCode = inviteCodeInput.getInputString();
        // The invite code is sent only when the switch is on and the field is non-empty.
        if (inviteCodeShown && !TextUtils.isEmpty(inviteCode)) {
            requestBody.setInviterCode(inviteCode);
        }
        new UserLoader().captchaRegisterLoginAggregation(requestBody).compose(bindToLifecycle()).compose(new WithLoading<>(this, getString(R.string.logining))).subscribe(new ResponseObserver<BaseResponse<LoginResponse>>() {
            @Override
            public void onNext(BaseResponse<LoginResponse> response) {
                super.onNext(response);
                submitting = false;
                // Code 0 saves the area code and phone to two preference stores and to the
                // biometric history, sets login mode 2, and runs handleLoginFlow with a callback
                // that opens the set-password screen. Code 300202 shows the message and clears the
                // grid for re-entry. Code 300706 offers activation or a register-again prompt, and
                // 300707 goes straight to activation.
                switch (response.getCode()) {
                    case 108000:
                    case 108007:
                    case 108008:
                    case 108009:
                    case 108010:
                    case 108011:
                    case 108014:
                    case 108015:
                        Tip.showToastResId(R.string.network_error_try_again);
                        break;
                    case 0:
                        SettingsPrefs.getPrefs().saveString("key_user_history_area_code", areaCode);
                        SharedPrefsUtils.getTools().saveString("key_user_history_phone", phone);
                        BiometricLoginManager.instance.saveLoginHistory(isOrg ? 1 : 0, areaCode, phone, "");
                        response.getData().setLoginMode(2);
                        UserUtil.handleLoginFlow(CaptchaActivity.this, true, true, response, () -> showSetPwdAfterLogin(captcha, response));
                        break;
                    case 300102:
                        Tip.showCommitConfirm(CaptchaActivity.this, response.getMsg(), null, getString(R.string.i_know));
                        break;
                    case 300202:
                        Tip.showShortToast(response.getMsg());
                        passwordView.clearPassword();
                        break;
                    case 300706:
                        Tip.showActivateDialog(CaptchaActivity.this, response.getMsg(), () -> activateAccount(captcha), () -> showRegisterAgainDialog(captcha));
                        break;
                    case 300707:
                        startIdentifyActivate(captcha);
                        break;
                    default:
                        Tip.showShortToast(response.getMsg());
                        break;
                }
            }

            // Register-again submits with forceRegister true; the other choice starts activation
            // instead.
            private void showRegisterAgainDialog(String captcha) {
                Tip.showConfirmBuilder(CaptchaActivity.this,
                        getString(R.string.warm_prompt),
                        getString(R.string.make_sure_register_again),
                        getString(R.string.finish_register),
                        () -> registerAgain(captcha),
                        getString(R.string.to_activate),
                        () -> activateAccountAgain(captcha),
                        false);
            }

            private void activateAccount(String captcha) {
                startIdentifyActivate(captcha);
            }

            private void registerAgain(String captcha) {
                submitRegister(CaptchaActivity.this, captcha, true);
            }

            private void activateAccountAgain(String captcha) {
                startIdentifyActivate(captcha);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                submitting = false;
            }

            // Unit-returning callback for handleLoginFlow that opens the set-password screen with
            // the response's client list and id; it returns null.
            private Unit showSetPwdAfterLogin(String captcha, BaseResponse<LoginResponse> response) {
                showSetLoginPwd(CaptchaActivity.this, captcha, response.getData().getUserClientInfolist(), response.getData().getClientId());
                return null;
            }
        });
    }

    private void loginByCaptcha(String captcha) {
        // The account is read from the intent at submit time rather than in onCreate.
        String loginAccount = getIntent().getStringExtra(KEY_ACCOUNT);
        CaptchaLoginRequestBody registerParam = new CaptchaLoginRequestBody();
        registerParam.setAccount(loginAccount);
        registerParam.setAreaCode(areaCode);
        registerParam.setCaptcha(captcha);
        // Captcha type 104 is fixed here, matching the 104 send used for types 4 and 6.
        registerParam.setCaptchaType(104);
        registerParam.setPhoneNumber(CryptoUtil.encrypt(phone));
        registerParam.setUserType(isOrg ? 1 : 0);
        final UserInfo info = SingleManager.getUserInfo();
        registerParam.setLanguageHk(info.getLanguageHk());
        registerParam.setLineColorHk(info.getLineColorHk());
        registerParam.setQuoteChartHk(info.getChartType());
        new UserLoader().bindLoginCounter(registerParam).compose(new WithLoading<>(this)).compose(bindToLifecycle()).subscribe(new ResponseObserver<BaseResponse<LoginResponse>>() {
            @Override
            public void onNext(BaseResponse<LoginResponse> response) {
                // Clears the guard shared with registerWithCaptcha, which the register-again
                // dialog below can invoke.
                submitting = false;
                switch (response.getCode()) {
                    case 108000:
                    case 108007:
                    case 108008:
                    case 108009:
                    case 108010:
                    case 108011:
                    case 108014:
                    case 108015:
                        Tip.showToastResId(R.string.network_error_try_again);
                        break;
                    case 0:
                        SettingsPrefs.getPrefs().saveString("key_user_history_area_code", areaCode);
                        SharedPrefsUtils.getTools().saveString("key_user_history_phone", phone);
                        BiometricLoginManager.instance.saveLoginHistory(registerParam.getUserType(), registerParam.getAreaCode(), phone, "");
                        response.getData().setLoginMode(2);
                        // Unlike the register path, no post-login callback is passed, so no
                        // set-password screen follows.
                        UserUtil.handleLoginFlow(CaptchaActivity.this, true, false, response, null);
                        break;
                    case 300102:
                        Tip.showCommitConfirm(CaptchaActivity.this, response.getMsg(), null, getString(R.string.i_know));
                        break;
                    case 300202:
                        Tip.showShortToast(response.getMsg());
                        passwordView.clearPassword();
                        break;
                    case 300706:
                        Tip.showActivateDialog(CaptchaActivity.this, response.getMsg(), () -> activateAccount(captcha), () -> showRegisterAgainDialog(captcha));
                        break;
                    case 300707:
                        startIdentifyActivate(captcha);
                        break;
                    default:
                        Tip.showShortToast(response.getMsg());
                        break;
                }
            }

            private void showRegisterAgainDialog(String captcha) {
                Tip.showConfirmBuilder(CaptchaActivity.this,
                        getString(R.string.warm_prompt),
                        getString(R.string.make_sure_register_again),
                        getString(R.string.finish_register),
                        () -> registerAgain(captcha),
                        getString(R.string.to_activate),
                        () -> activateAccountAgain(captcha),
                        false);
            }

            private void activateAccount(String captcha) {
                startIdentifyActivate(captcha);
            }

            private void registerAgain(String captcha) {
                submitRegister(CaptchaActivity.this, captcha, true);
            }

            private void activateAccountAgain(String captcha) {
                startIdentifyActivate(captcha);
            }

        });
    }

    /**
     * Called through the static helper from the register observer; it opens SetLoginPwdActivity
     * for a result.
     */
    private void showSetLoginPwd(String captcha, List userClientInfos, String clientId) {
        openSetLoginPwdActivity(captcha, userClientInfos, clientId);
    }

    private void openSetLoginPwdActivity(String captcha, List userClientInfos, String dclientId) {
        // The client list and client id are captured in the listener so that onSetLoginPwdResult
        // can use them when the result arrives.
        SetLoginPwdActivity.launchForResult(CaptchaActivity.this, false, captcha, isOrg, (OnActivityResultListener<CaptchaActivity>) (activity, requestCode, resultCode, data) -> onSetLoginPwdResult(userClientInfos, dclientId, activity, requestCode, resultCode, data));
    }

    /**
     * On RESULT_OK, a logged-in user with an opened account on a first-login device has the user
     * info cleared and is sent back to login after a dialog. Otherwise, more than one client opens
     * the client picker, and zero or one client ends with a success toast and RESULT_OK. Any other
     * result logs out to guest mode and then finishes.
     */
    private void onSetLoginPwdResult(List userClientInfos, String clientId, CaptchaActivity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            final UserInfo userInfo = SingleManager.getUserInfo();
            if (userInfo.isLogin() && userInfo.isOpenedAccount() && userInfo.isFirstLoginDevice()) {
                SingleManager.getUserInfo().clearUserInfo();
                Tip.showConfirmBuilder(this, "", ResourceUtils.getString(R.string.pwd_set_success_dialog_msg), ResourceUtils.getString(R.string.confirm), () -> gotoLogin(), "", null, false);
            } else {
                if (userClientInfos != null && userClientInfos.size() > 1) {
                    UserUtil.showClientSelect(this,
                            clientId, userClientInfos, (androidx.core.util.Consumer<Boolean>) this::onVerifyResult);
                } else {
                    Tip.showShortToast(getString(R.string.login_success));
                    setResult(RESULT_OK);
                    finish();
                }
            }
        } else {
            UserUtil.logoutAndLoginAsGuest(CaptchaActivity.this, this::finishActivity, false);
        }
    }

    private void finishActivity() {
        finish();
    }

    /**
     * Finishes only on TRUE; FALSE or null leaves the screen open.
     */
    private void onVerifyResult(Boolean isFinish) {
        if (Boolean.TRUE.equals(isFinish)) {
            Tip.showShortToast(getString(R.string.login_success));
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Sends no captcha type, unlike registerWithCaptcha and loginByCaptcha.
     */
    private void phoneCaptchaLogin(String captcha) {
        CaptchaLoginRequestBody registerParam = new CaptchaLoginRequestBody();
        registerParam.setAreaCode(areaCode);
        registerParam.setPhoneNumber(CryptoUtil.encrypt(phone));
        registerParam.setCaptcha(captcha);
        final UserInfo info = SingleManager.getUserInfo();
        registerParam.setLanguageHk(info.getLanguageHk());
        registerParam.setLineColorHk(info.getLineColorHk());
        registerParam.setQuoteChartHk(info.getChartType());
        registerParam.setUserType(isOrg ? 1 : 0);
        new UserLoader().phoneCaptchaLoginAggregation(registerParam).compose(bindToLifecycle()).compose(new WithLoading<>(this)).subscribe(new ResponseObserver<BaseResponse<LoginResponse>>() {
            @Override
            public void onNext(BaseResponse<LoginResponse> response) {
                switch (response.getCode()) {
                    case 108000:
                    case 108007:
                    case 108008:
                    case 108009:
                    case 108010:
                    case 108011:
                    case 108014:
                    case 108015:
                        Tip.showToastResId(R.string.network_error_try_again);
                        break;
                    case 0:
                        Tip.showToastResId(R.string.login_success);
                        SettingsPrefs.getPrefs().saveString("key_user_history_area_code", areaCode);
                        SharedPrefsUtils.getTools().saveString("key_user_history_phone", phone);
                        // RESULT_OK is set before checkSettingsAndLogin, whose callback only
                        // finishes the screen, so the result is already in place when it closes.
                        setResult(RESULT_OK);
                        BiometricLoginManager.instance.saveLoginHistory(registerParam.getUserType(), registerParam.getAreaCode(), phone, "");
                        response.getData().setLoginMode(2);
                        UserUtil.checkSettingsAndLogin(CaptchaActivity.this, response.getData(), (androidx.core.util.Consumer<LoginResponse>) loginResponse -> finishAfterLogin(loginResponse));
                        break;
                    case 300202:
                        // Code 300202 shows a confirm dialog whose button carries the retry_verify
                        // label; that action finishes with result 301 for the caller to handle.
                        Tip.showCommitConfirm(CaptchaActivity.this, response.getMsg(), () -> finishWithResult(), getString(R.string.retry_verify));
                        break;
                    default:
                        Tip.showShortToast(response.getMsg());
                        break;
                }
            }

            private void finishWithResult() {
                setResult(301);
                finish();
            }

            private void finishAfterLogin(LoginResponse loginResponse) {
                finish();
            }
        });
    }

    private void verifyPhoneCaptcha(String captcha, int captchaType) {
        // Checks the code against the encrypted phone for the given type. Success opens the next
        // screen; failure shows the server message.
        new UserLoader().verifyCaptchaWithPhone(areaCode, captcha, CryptoUtil.encrypt(phone), captchaType, isOrg ? 1 : 0).compose(new WithLoading<>(this)).subscribe(new ResponseObserver<BaseResponse>() {
            @Override
            public void onNext(BaseResponse response) {
                if (response.isSuccess()) {
                    Intent intent;
                    // Type 0 continues to RegisterPasswordActivity and type 9 to
                    // VerifyLoginPwdActivity. The remaining caller, type 1, goes to
                    // ResetPasswordPasswordActivity.
                    if (serviceType == 0) {
                        intent = new Intent(CaptchaActivity.this, RegisterPasswordActivity.class);
                        intent.putExtra(KEY_IS_ORG, isOrg);
                    } else if (serviceType == 9) {
                        intent = VerifyLoginPwdActivity.createIntent(CaptchaActivity.this, areaCode, phone, isOrg);
                    } else {
                        intent = new Intent(CaptchaActivity.this, ResetPasswordPasswordActivity.class);
                        intent.putExtra(KEY_IS_ORG, isOrg);
                    }
                    // Adds the verified code to the incoming register bundle so the next screen
                    // receives both.
                    Bundle registerBundle = getIntent().getBundleExtra(KEY_REGISTER_INFO);
                    if (registerBundle != null) {
                        registerBundle.putString(KEY_CAPTCHA, captcha);
                        intent.putExtra(KEY_REGISTER_INFO, registerBundle);
                    }
                    startActivityForResult(intent, (OnActivityResultListener<CaptchaActivity>) (activity, requestCode, resultCode, data) -> handleActivityResult(activity, requestCode, resultCode, data));
                    // Cleared after launching, so returning here shows an empty grid.
                    passwordView.clearPassword();
                } else {
                    Tip.showShortToast(response.getMsg());
                }
            }

            private void handleActivityResult(CaptchaActivity activity, int requestCode, int resultCode, Intent data) {
                // RESULT_OK and -100 are passed up and close this screen, 300305 sends a fresh
                // code through dispatchRequest, and other codes leave the screen as it is.
                if (resultCode == RESULT_OK || resultCode == -100) {
                    activity.setResult(resultCode);
                    activity.finish();
                } else if (resultCode == 300305) {
                    retrySubmit(activity);
                }
            }
        });
    }

    private void startIdentifyActivate(String captcha) {
        startIdentifyActivateLogin(captcha);
    }

    private void startIdentifyActivateLogin(String captcha) {
        IdentifyActivateLoginActivity.start(this, areaCode, phone, captcha, (OnActivityResultListener<CaptchaActivity>) (activity, requestCode, resultCode, data) -> onIdentifyResult(activity, requestCode, resultCode, data));
    }

    /**
     * Being static, it reaches the screen only through the activity argument. RESULT_OK closes the
     * screen with that result, 10086 clears the grid for a new code, and other codes do nothing.
     */
    private static void onIdentifyResult(CaptchaActivity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            activity.setResult(resultCode);
            activity.finish();
        } else if (resultCode == 10086) {
            activity.passwordView.clearPassword();
        }
    }

    /**
     * Resends a code using the current serviceType.
     */
    private void retrySubmit() {
        dispatchRequest();
    }

    /**
     * These static forwarders let inner callbacks call instance methods through an explicit
     * activity argument.
     */
    private static void retrySubmit(CaptchaActivity activity) {
        activity.retrySubmit();
    }

    private static void submitPasswordInput(CaptchaActivity activity, String password) {
        activity.submitCaptcha(password);
    }

    /**
     * Used by the register-again dialogs to resubmit the same code with forceRegister set.
     */
    private static void submitRegister(CaptchaActivity activity, String captcha, boolean forceRegister) {
        activity.registerWithCaptcha(captcha, forceRegister);
    }

    private static void showSetLoginPwd(CaptchaActivity activity, String captcha, List userClientInfos, String clientId) {
        activity.showSetLoginPwd(captcha, userClientInfos, clientId);
    }
}
