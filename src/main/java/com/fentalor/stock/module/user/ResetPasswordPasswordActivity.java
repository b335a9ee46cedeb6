/*
 * Lets a user choose a new login password after a phone captcha step and sends it to the server.
 * onCreate reads the captcha, area code and phone from the "key_register_info" bundle and the user
 * type from "key_is_org". validatePassword runs on each edit and only enables the submit button
 * for an acceptable password, whose click runs resetPassword. On success the local user info is
 * cleared and a dialog offers login or cancel, each path ending with a result code for the caller.
 */
package com.fentalor.stock.module.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.model.storage.sharedpreferences.SettingsPrefs;
import com.fentalor.stock.utils.CryptoUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.AuthInputView;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.request.ResetLoginPwdRequestBody;
import com.yx.basic.model.http.engine.base.BaseResponse;

import observer.ResponseObserver;

/**
 * 忘记登入密码
 */

public class ResetPasswordPasswordActivity extends BaseActivity {

    private AuthInputView passwordInput;
    private String captcha;
    private String areaCode;
    private String phone;
    private String email;
    private TextView regularTipView;
    private int orgResetPwdType;
    /**
     * Time of the last onStop in milliseconds; it starts at 0, so the first onStart always sees
     * more than two minutes elapsed.
     */
    private long lastStopTime;
    private boolean isOrg = false;//用于确定是哪种用户类型
    private UserLoader userLoader = new UserLoader();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password_password);
        isOrg = getIntent().getBooleanExtra("key_is_org", false);
        Bundle bundle = getIntent().getBundleExtra("key_register_info");
        if (bundle != null) {
            captcha = bundle.getString("key_captcha");
            areaCode = bundle.getString("key_area_code");
            phone = bundle.getString("key_phone");
            email = bundle.getString("key_email");
            orgResetPwdType = bundle.getInt("KEY_ORG_RESET_PWD_TYPE", 1);
        }
        initViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clears the typed password when the screen comes back after more than 2 * 60 * 1000 =
        // 120000 ms stopped; e.g. stopped at t=0 and restarted at t=130000 clears it, restarted at
        // t=60000 keeps it.
        if (System.currentTimeMillis() - lastStopTime > 2 * 60 * 1000) {
            passwordInput.getEditText().setText("");
        }
    }

    private void onSubmitClick(View view) {
        resetPassword();
    }

    @Override
    protected void onStop() {
        super.onStop();
        lastStopTime = System.currentTimeMillis();
    }

    private void initViews() {
        passwordInput = findViewById(R.id.password_et);
        Button submitBtn = findViewById(R.id.set_btn);
        regularTipView = findViewById(R.id.regular_tip_tv);
        passwordInput.setAfterTextChangeListener(editable -> validatePassword(submitBtn, editable));
        submitBtn.setOnClickListener(this::onSubmitClick);
    }

    /**
     * Shows the hint for the first failed check and disables submit; only a password passing both
     * checks hides the hint (INVISIBLE keeps its layout space) and enables submit.
     */
    private void validatePassword(Button submitBtn, Editable editable) {
        String password = passwordInput.getInputString();
        if (password.length() < 8) {
            regularTipView.setText(R.string.password_regular_length);
            regularTipView.setVisibility(View.VISIBLE);
            submitBtn.setEnabled(false);
            return;
        }

        // Rejects passwords made only of digits, only of lowercase letters, only of uppercase
        // letters, or only of other characters; the pattern's own minimum of 6 is already covered
        // by the length check, so "abcdefgh" fails here while "abcd1234" passes.
        if (!password.matches("^(?![0-9]+$)(?![a-z]+$)(?![A-Z]+$)(?!([^(0-9a-zA-Z)]|[\\\\(\\\\)])+$)([^(0-9a-zA-Z)]|[\\\\(\\\\)]|[a-z]|[A-Z]|[0-9]){6,}$")) {
            regularTipView.setText(R.string.password_regular_group);
            regularTipView.setVisibility(View.VISIBLE);
            submitBtn.setEnabled(false);
            return;
        }
        regularTipView.setVisibility(View.INVISIBLE);
        submitBtn.setEnabled(true);
    }

    /**
     * 重置登录密码
     */
    private void resetPassword() {
        final String password = passwordInput.getInputString();
        final ResetLoginPwdRequestBody resetLoginPwdRequestBody = new ResetLoginPwdRequestBody();
        resetLoginPwdRequestBody.setAreaCode(areaCode);
        resetLoginPwdRequestBody.setPhoneCaptcha(captcha);
        // Phone number and password go through CryptoUtil.encrypt, while area code and captcha are
        // sent as read from the intent.
        resetLoginPwdRequestBody.setPhoneNumber(CryptoUtil.encrypt(phone));
        resetLoginPwdRequestBody.setPassword(CryptoUtil.encrypt(password));
        // 1 marks an organisation account and 0 a personal one, following the "key_is_org" extra.
        resetLoginPwdRequestBody.setUserType(isOrg ? 1 : 0);
        userLoader.resetLoginPwd(resetLoginPwdRequestBody)
                .compose(new WithLoading<>(this))
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse response) {
                        if (response.isSuccess()) {
                            // Stored user info is cleared and the area code saved as the last used
                            // one before the dialog appears.
                            SingleManager.getUserInfo().clearUserInfo();
                            SettingsPrefs.getPrefs().saveString("key_user_history_area_code", areaCode);
                            String successTip = getString(R.string.reset_login_password_success);
                            String okText = getString(R.string.re_login);
                            String cancelText = getString(R.string.cancel);
                            Tip.showConfirmBuilder(ResetPasswordPasswordActivity.this,
                                    "", successTip,
                                    okText,
                                    this::goToLogin,
                                    cancelText,
                                    this::finishWithCancel, false);
                        } else if (response.getCode() == 300305) {
                            Tip.showShortToast(response.getMsg());
                            setResult(300305);
                            finish();
                        } else {
                            Tip.showShortToast(response.getMsg());
                        }
                    }

                    // If a LoginActivity is among the application's live activities it returns
                    // there via LoginActivity.backToLogin; otherwise it starts a new one and waits
                    // for its result.
                    private void goToLogin() {
                        boolean isLogin = false;
                        for (Activity activity : BaseApplication.get().getLiveActivityList()) {
                            if (activity instanceof LoginActivity) {
                                isLogin = true;
                                break;
                            }
                        }
                        if (isLogin) {
                            LoginActivity.backToLogin(ResetPasswordPasswordActivity.this);
                        } else {
                            Intent intent = new Intent(ResetPasswordPasswordActivity.this, LoginActivity.class);
                            startActivityForResult(intent, this::setResultAndFinish);
                        }
                    }

                    // Passes the login screen's result code on as this screen's own result and
                    // closes it.
                    private void setResultAndFinish(BaseActivity activity, int requestCode, int resultCode, Intent data) {
                        activity.setResult(resultCode);
                        activity.finish();
                    }

                    // The cancel button ends the screen with result code -100 instead of going to
                    // login.
                    private void finishWithCancel() {
                        setResult(-100);
                        finish();
                    }
                });
    }
}
