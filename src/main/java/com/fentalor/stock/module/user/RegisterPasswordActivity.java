/*
 * Reads the register bundle and the org flag from the intent, and enables submit once the password
 * has at least 8 characters. It then sends the area code, encrypted phone, captcha and encrypted
 * password in one register request, bound to the lifecycle and showing loading while it runs. A
 * refused request shows the server's message and keeps the page open. On success it sets RESULT_OK
 * and hands the login data to UserUtil.checkSettingsAndLogin, whose callback closes the page.
 */
package com.fentalor.stock.module.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.CryptoUtil;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.AuthInputView;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.response.LoginResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;

import observer.ResponseObserver;

/**
 * The last step of registering: the login password for the phone CaptchaActivity verified (its
 * key_register_info bundle carries the area code, phone and code). Registering logs in and closes
 * with RESULT_OK.
 */
public class RegisterPasswordActivity extends BaseActivity {

    private AuthInputView passwordInput;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_password_input;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        ((TextView) findViewById(R.id.title_tv)).setText(R.string.set_login_pwd);
        passwordInput = findViewById(R.id.password_et);
        Button submitBtn = findViewById(R.id.submit_btn);
        // Length is the only check made here. Seven characters keep the button disabled, and eight
        // enable it.
        passwordInput.setAfterTextChangeListener(s -> submitBtn.setEnabled(passwordInput.getInputString().length() >= 8));
        submitBtn.setOnClickListener(v -> register());
    }

    private void register() {
        Bundle info = getIntent().getBundleExtra(CaptchaActivity.KEY_REGISTER_INFO);
        // Without the bundle or its phone there is nothing to register, so the page closes without
        // setting a result.
        if (info == null || TextUtils.isEmpty(info.getString(CaptchaActivity.KEY_PHONE))) {
            finish();
            return;
        }
        // The flag is sent as 1 for true and 0 for false.
        boolean isOrg = getIntent().getBooleanExtra(CaptchaActivity.KEY_IS_ORG, false);
        new UserLoader().registerWithPassword(info.getString(CaptchaActivity.KEY_AREA_CODE),
                        CryptoUtil.encrypt(info.getString(CaptchaActivity.KEY_PHONE)), info.getString(CaptchaActivity.KEY_CAPTCHA),
                        CryptoUtil.encrypt(passwordInput.getInputString()), isOrg ? 1 : 0)
                .compose(bindToLifecycle())
                .compose(new WithLoading<>(this))
                .subscribe(new ResponseObserver<BaseResponse<LoginResponse>>() {
                    @Override
                    public void onNext(BaseResponse<LoginResponse> response) {
                        if (!response.isSuccess()) {
                            Tip.showShortToast(response.getMsg());
                            return;
                        }
                        // The result is set before login starts, so whenever the callback finishes
                        // the page, the caller already sees RESULT_OK.
                        setResult(RESULT_OK);
                        // finish waits for the login callback, so the page stays open until
                        // checkSettingsAndLogin reports back.
                        UserUtil.checkSettingsAndLogin(RegisterPasswordActivity.this, response.getData(), login -> finish());
                    }
                });
    }
}
