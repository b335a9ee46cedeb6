/*
 * Asks for a phone number to bind to a login account, checks it with the server and, unless the
 * server answers with code 300309, moves on to CaptchaActivity carrying the area code, number,
 * account and organization flag this screen was started with. Its own result is set and the screen
 * finished only when the captcha screen returns RESULT_OK or 103, forwarding that code to the
 * caller and, for 103, the returned data too.
 */
package com.fentalor.stock.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.utils.CryptoUtil;
import com.fentalor.stock.views.PhoneInputView;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.engine.base.BaseResponse;

import observer.ResponseObserver;

public class LoginBindPhoneActivity extends BaseActivity {
    private PhoneInputView phoneInput;
    private Button nextButton;
    private boolean isOrganization;
    private String account;

    private void initViews() {
        phoneInput = findViewById(R.id.phone_et);
        nextButton = findViewById(R.id.next_btn);

        // A stored area code from earlier use is prefilled; an empty one leaves the view's default
        // in place.
        String areaCode = UserUtil.getHistoryAreaCode();
        if (!TextUtils.isEmpty(areaCode)) {
            phoneInput.setAreaCode(areaCode);
        }
        // Next is enabled only while the number field has text.
        phoneInput.setAfterTextChangeListener(
                editable -> nextButton.setEnabled(!TextUtils.isEmpty(editable)));
        nextButton.setOnClickListener(
                view -> submitPhoneValidation());
    }

    private void submitPhoneValidation() {
        String phone = phoneInput.getInputString();
        UserLoader userLoader = new UserLoader();
        // Only the encrypted number is sent for validation, while the captcha screen below
        // receives the plain input string.
        userLoader.validatePhone(phoneInput.getAreaCode(),
                CryptoUtil.encrypt(phone), isOrganization)
                .compose(bindToLifecycle())
                .compose(new WithLoading(this))
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        // 300309 is the one code that stops here with the server message; every
                        // other response, success or not, moves on to the captcha step with
                        // service type 6.
                        if (response.getCode() == 300309) {
                            Tip.showShortToast(response.getMsg());
                        } else {
                            Intent intent = new Intent(LoginBindPhoneActivity.this,
                                    CaptchaActivity.class);
                            intent.putExtra("key_service_type",
                                    6);
                            intent.putExtra("key_area_code",
                                    phoneInput.getAreaCode());
                            intent.putExtra("key_phone",
                                    phoneInput.getInputString());
                            intent.putExtra("key_account", account);
                            intent.putExtra("key_is_org", isOrganization);
                            startActivityForResult(intent,
                                    (activity, requestCode, resultCode, data) -> {
                                // Any other result code, such as a cancel, leaves this screen open
                                // so the user can try again.
                                if (resultCode == RESULT_OK) {
                                    activity.setResult(resultCode);
                                    activity.finish();
                                } else if (resultCode == 103) {
                                    activity.setResult(resultCode, data);
                                    activity.finish();
                                }
                            });
                        }
                    }
                });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here for the validation request and the captcha intent; a missing key_is_org means
        // false and a missing account is null.
        this.isOrganization = getIntent().getBooleanExtra("key_is_org", false);
        this.account = getIntent().getStringExtra("key_account");
        setContentView(R.layout.activity_login_bind_phone);
        initViews();
    }
}
