/*
 * Asks for the phone number whose login password is to be reset and sends the user on to
 * CaptchaActivity. A logged-in user gets a locked field and goes straight to the captcha with the
 * stored organisation flag; otherwise CheckPhonePresenter checks the number, and its callback
 * either handles the response here (unregistered number or code 300708, offering register or
 * activate) or routes to the captcha as a personal or organisation user. A phone passed in with
 * "*" characters is shown as given but replaced by the stored real number whenever a number is
 * read. CaptchaActivity's result decides whether this screen closes and with which code.
 */
package com.fentalor.stock.module.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.fentalor.stock.R;
import com.fentalor.stock.module.user.login.CheckPhonePresenter;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.PhoneInputView;
import com.fentalor.stock.views.SimpleTextWatcher;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.api.user.response.CheckPhoneResp;
import com.yx.basic.model.http.engine.base.BaseResponse;

import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import com.jakewharton.rxbinding4.view.RxView;

/**
 * 忘记登录密码
 */

public class ResetPasswordPhoneActivity extends BaseActivity {

    private PhoneInputView phoneInput;
    private String phone;
    /**
     * True while the field still shows the masked number passed in; the first edit clears it.
     */
    private boolean phoneMasked;
    private CheckPhonePresenter checkPhonePresenter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password_phone);
        phone = getIntent().getStringExtra("key_phone");
        initViews();
    }


    private void initViews() {
        // Creates the presenter first, so it exists before any next-button click can call it.
        checkPhone();
        phoneInput = findViewById(R.id.phone_number_et);
        Button nextBtn = findViewById(R.id.next_btn);
        String areaCode = getIntent().getStringExtra("key_area_code");
        if (!TextUtils.isEmpty(areaCode)) {
            phoneInput.setAreaCode(areaCode);
        }
        phoneInput.setAfterTextChangeListener(editable -> updateNextButton(nextBtn, editable));
        // A masked number contains "*", which a phone input type would not show, so the field is
        // switched to plain text while it displays it.
        if (!TextUtils.isEmpty(phone) && phone.contains("*")) {
            phoneMasked = true;
            phoneInput.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
        }
        // The text is set before the watcher below is added, so filling in the initial value does
        // not count as the user's first edit.
        phoneInput.getEditText().setText(phone);
        phoneInput.getEditText().setSelection(phoneInput.getInputString().length());
        phoneInput.getEditText().addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                super.beforeTextChanged(charSequence, i, i1, i2);
                // The flag is cleared before setText(null), because that call fires this watcher
                // again and would otherwise repeat the reset.
                if (phoneMasked) {
                    phoneMasked = false;
                    phoneInput.getEditText().setText(null);
                    phoneInput.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
                }
            }
        });
        // A logged-in user cannot change the number or area code, and the clear button is hidden.
        if (SingleManager.getUserInfo().isLogin()) {
            phoneInput.getAreaCodeContainer().setEnabled(false);
            phoneInput.getEditText().setEnabled(false);
            phoneInput.getClearView().setVisibility(View.GONE);
        }
        // throttleFirst passes the first click and drops further clicks for 500 ms, so a double
        // tap sends one check or one captcha launch.
        RxView.clicks(nextBtn).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new NextObserver<Unit>() {
            @Override
            public void onNext(Unit clickEvent) {
                if (SingleManager.getUserInfo().isLogin()) {
                    boolean isOrg = SingleManager.getUserInfo().isOrg();
                    goToCaptcha(isOrg);
                } else {
                    checkPhonePresenter.checkPhone(getAreaCode(), getPhoneNumber2());
                }
            }
        });

        findViewById(R.id.phone_no_use).setOnClickListener(this::onNoUseClick);
    }

    private void onNoUseClick(View view) {//手机号不可用


        Tip.showCenteredMessageDialog(this, getString(R.string.if_phone_no_use), getString(R.string.customer_service),
                this::contactService, getString(R.string.cancel), null);
    }

    private void contactService() {
        UserUtil.showContactDialog(this);
    }

    private static void updateNextButton(Button nextBtn, Editable editable) {
        nextBtn.setEnabled(!TextUtils.isEmpty(editable));
    }

    private String getAreaCode() {
        return phoneInput.getAreaCode();
    }

    /**
     * Returns the typed number, but if it still contains "*" returns the logged-in user's stored
     * number instead, so a masked value is never sent.
     */
    private String getPhoneNumber2() {
        String phone = phoneInput.getInputString();

        if (phone.contains("*")) {
            phone = SingleManager.getUserInfo().getPhoneNumber();
        }
        return phone;
    }

    private void checkPhone() {
        checkPhonePresenter = new CheckPhonePresenter(this);
        checkPhonePresenter.setCallback(new CheckPhonePresenter.CheckPhoneCallback() {

            @Override
            public boolean interceptType(int type) {
                return false;
            }

            @Override
            public boolean interceptResponse(BaseResponse response) {
                final List<CheckPhoneResp.CheckPhoneBean> list = response.getData() != null ?
                        ((CheckPhoneResp) response.getData()).getList() : null;
                // Counts as not registered when the response has no data, an empty list, or a
                // first entry not marked registered.
                boolean noRegistered = list == null
                        || list.isEmpty()
                        || !list.get(0).isRegistered();

                // Code 300708 and a successful but unregistered answer are handled here and return
                // true; any other response returns false and is left to the presenter.
                if (response.getCode() == 300708) {
                    if (SingleManager.getUserInfo().isLogin()) {
                        Tip.showShortToast(getString(R.string.captcha_login_to_activate));
                    } else if (noRegistered) {//手机号没有注册
                        Tip.showConfirmBuilder(ResetPasswordPhoneActivity.this,
                                getString(R.string.warm_prompt),
                                getString(R.string.captcha_login_to_activate),
                                getString(R.string.to_activate),
                                () -> goToActivate(list),
                                getString(R.string.cancel),
                                null, false);
                    } else {
                        Tip.showShortToast(response.getMsg());
                    }
                    return true;
                } else if (response.isSuccess() && noRegistered) {//手机号没有注册
                    if (SingleManager.getUserInfo().isLogin()) {
                        Tip.showShortToast(getString(R.string.phone_no_registered));
                    } else {
                        Tip.showCenteredMessageDialog(ResetPasswordPhoneActivity.this, getString(R.string.phone_number_no_register),
                                getString(R.string.go_to_register), () -> goToRegister(list), getString(R.string.cancel), null);
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void onPersonalUser(CheckPhoneResp data) {
                //个人
                goToCaptcha(false);
            }

            @Override
            public void onOrgUser(CheckPhoneResp data) {
                //机构
                goToCaptcha(true);
            }

            private void goToRegister(List<CheckPhoneResp.CheckPhoneBean> list) {
                // Uses the first entry's user type, or 0 when the list is missing or empty;
                // goToActivate below does the same.
                int registerType = list != null && !list.isEmpty() ? list.get(0).getUserType() : 0;
                onUserTypeChecked(registerType);
            }

            private void goToActivate(List<CheckPhoneResp.CheckPhoneBean> list) {
                int registerType = list != null && !list.isEmpty() ? list.get(0).getUserType() : 0;
                onUserTypeChecked(registerType);
            }
        });

    }

    /**
     * Starts CaptchaActivity with service type 3 and KEY_IS_REGISTER set, passing the area code,
     * the number from getPhoneNumber2, and an organisation flag that is true only for user type 1.
     */
    private void onUserTypeChecked(int registerType) {
        Intent intent = new Intent(this, CaptchaActivity.class);
        intent.putExtra("key_service_type", 3);
        intent.putExtra("key_area_code", getAreaCode());
        intent.putExtra("key_phone", getPhoneNumber2());
        intent.putExtra("key_is_org", registerType == 1);
        intent.putExtra(CaptchaActivity.KEY_IS_REGISTER, true);
        startActivityForResult(intent, ResetPasswordPhoneActivity::onCaptchaResultForRegister);
    }


    /**
     * Only RESULT_OK closes this screen, passing the same result on; any other result leaves the
     * user here.
     */
    private static void onCaptchaResultForRegister(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            activity.setResult(resultCode);
            activity.finish();
        }
    }

    /**
     * Starts CaptchaActivity with service type 1, putting phone and area code in a
     * "key_register_info" bundle with the same keys ResetPasswordPasswordActivity reads.
     */
    private void goToCaptcha(boolean isOrg) {
        Intent intent = new Intent(this, CaptchaActivity.class);
        intent.putExtra("key_service_type", 1);
        Bundle bundle = new Bundle();
        bundle.putString("key_phone", getPhoneNumber2());
        bundle.putString("key_area_code", getAreaCode());
        intent.putExtra("key_register_info", bundle);
        intent.putExtra("KEY_ORG_RESET_PWD_TYPE", 1);
        intent.putExtra("key_is_org", isOrg);
        startActivityForResult(intent, ResetPasswordPhoneActivity::onCaptchaResult);
    }

    private static void onCaptchaResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        // RESULT_OK and -100 are passed up and close this screen; any other code keeps the number
        // entry open.
        if (resultCode == Activity.RESULT_OK || resultCode == -100) {
            activity.setResult(resultCode);
            activity.finish();
        }
    }
}
