/*
 * createIntent packs an area code, a phone number and an org flag into extras under private keys,
 * so the page is meant to be opened through it. The submit button enables once the password field
 * is non-empty. verify sends the area code, encrypted phone, encrypted password and the org flag
 * as 1 or 0 in one request, with loading shown and the call tied to the page lifecycle. Success
 * finishes with RESULT_OK for the caller, and a refusal shows the server's message and keeps the
 * typed password for another try.
 */
package com.fentalor.stock.module.user;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.CryptoUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.AuthInputView;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.engine.base.BaseResponse;

import observer.ResponseObserver;

/**
 * After the SMS code, the user proves the account's login password; a match closes the screen
 * with RESULT_OK, a mismatch shows the server's message.
 */
public class VerifyLoginPwdActivity extends BaseActivity {

    /**
     * These keys are private, so only createIntent fills them. A missing key reads as null, or as
     * false for the org flag.
     */
    private static final String KEY_AREA_CODE = "key_area_code";
    private static final String KEY_PHONE = "key_phone";
    private static final String KEY_IS_ORG = "key_is_org";

    private AuthInputView passwordInput;

    /**
     * phone is passed in plain form; verify encrypts it before sending.
     */
    public static Intent createIntent(Context context, String areaCode, String phone, boolean isOrg) {
        return new Intent(context, VerifyLoginPwdActivity.class)
                .putExtra(KEY_AREA_CODE, areaCode)
                .putExtra(KEY_PHONE, phone)
                .putExtra(KEY_IS_ORG, isOrg);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_password_input;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        ((TextView) findViewById(R.id.title_tv)).setText(R.string.verify_login_pwd);
        passwordInput = findViewById(R.id.password_et);
        Button submitBtn = findViewById(R.id.submit_btn);
        // There is no length rule here, so a single character enables submit.
        passwordInput.setAfterTextChangeListener(s -> submitBtn.setEnabled(!passwordInput.getInputString().isEmpty()));
        submitBtn.setOnClickListener(v -> verify());
    }

    private void verify() {
        new UserLoader().verifyLoginPassword(getIntent().getStringExtra(KEY_AREA_CODE),
                        CryptoUtil.encrypt(getIntent().getStringExtra(KEY_PHONE)),
                        CryptoUtil.encrypt(passwordInput.getInputString()),
                        getIntent().getBooleanExtra(KEY_IS_ORG, false) ? 1 : 0)
                .compose(bindToLifecycle())
                .compose(new WithLoading<>(this))
                .subscribe(new ResponseObserver<BaseResponse<Void>>() {
                    @Override
                    public void onNext(BaseResponse<Void> response) {
                        if (response.isSuccess()) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Tip.showShortToast(response.getMsg());
                        }
                    }
                });
    }
}
