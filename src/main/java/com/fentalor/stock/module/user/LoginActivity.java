/*
 * Collects the area code and phone, prefilled from the last login. Next and the organisation link
 * act only while both fields are filled. Next asks the server through CheckPhonePresenter whether
 * the number is known and picks the captcha service type from the answer. openCaptcha then starts
 * CaptchaActivity with that type and the current inputs and waits for its result. launch and start
 * open a new login screen, while backToLogin returns to one already open.
 */
package com.fentalor.stock.module.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.fentalor.stock.R;
import com.fentalor.stock.module.user.login.CheckPhonePresenter;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.views.AuthInputView;
import com.fentalor.stock.views.SimpleTextWatcher;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.OnActivityResultListener;
import com.yx.basic.model.http.api.user.response.CheckPhoneResp;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.SharedPrefsUtils;

/**
 * Login by phone: the area code and number, then the SMS code in CaptchaActivity (service type
 * 2). A login there closes this screen with RESULT_OK; any other result keeps it open. "Forgot
 * password" opens the phone step of the forgotten-password flow; "Organisation login" logs the
 * same phone in as an organisation (service type 5).
 */
public class LoginActivity extends BaseActivity {

    private EditText areaCodeEt;
    private AuthInputView phoneInput;
    private Button nextBtn;

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        // Starting from a non-activity context, such as the application, needs NEW_TASK, or
        // startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Returns to the login screen already open, closing the screens above it and the caller.
     */
    public static void backToLogin(Activity activity) {
        // CLEAR_TOP with SINGLE_TOP hands the intent to the existing login instance instead of
        // creating another. If none is open, a new one starts.
        activity.startActivity(new Intent(activity, LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        activity.finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        areaCodeEt = findViewById(R.id.area_code_et);
        phoneInput = findViewById(R.id.phone_et);
        nextBtn = findViewById(R.id.next_btn);
        // The last area code and phone that logged in on this device are offered again.
        areaCodeEt.setText(UserUtil.getHistoryAreaCode());
        phoneInput.getEditText().setText(SharedPrefsUtils.getTools().getString("key_user_history_phone"));
        areaCodeEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateNextButton();
            }
        });
        // Both inputs feed the same check, so editing either one re-evaluates the button.
        phoneInput.setAfterTextChangeListener(s -> updateNextButton());
        nextBtn.setOnClickListener(v -> checkPhone());
        findViewById(R.id.org_login_tv).setOnClickListener(v -> {
            // Organisation login uses Next's enabled state as its guard, so it also needs both
            // fields filled. It skips the phone check and goes straight to service type 5.
            if (nextBtn.isEnabled()) {
                openCaptcha(5);
            }
        });
        findViewById(R.id.forget_password_tv).setOnClickListener(v -> startActivity(new Intent(this, ResetPasswordPhoneActivity.class)
                .putExtra("key_area_code", areaCodeEt.getText().toString().trim())
                .putExtra("key_phone", phoneInput.getInputString())));
        // Runs once after the prefill, because the setText calls ran before the watchers were
        // attached.
        updateNextButton();
    }

    private void updateNextButton() {
        // The area code is trimmed, so " 86 " counts as filled but "   " does not.
        nextBtn.setEnabled(!TextUtils.isEmpty(areaCodeEt.getText().toString().trim())
                && !TextUtils.isEmpty(phoneInput.getInputString()));
    }

    /**
     * A number the server knows logs in by its code (type 2); a new one is registered by its code
     * (type 3), which then offers it a login password.
     */
    private void checkPhone() {
        CheckPhonePresenter presenter = new CheckPhonePresenter(this);
        presenter.setCallback(new CheckPhonePresenter.CheckPhoneCallback() {
            @Override
            public boolean interceptType(int type) {
                // Returning false for every type leaves type handling to the presenter.
                return false;
            }

            @Override
            public boolean interceptResponse(BaseResponse response) {
                // The cast expects the check's response to carry a CheckPhoneResp.
                CheckPhoneResp data = (CheckPhoneResp) response.getData();
                // A successful answer with no entries, or whose first entry is not registered,
                // means a new number, which goes to register (type 3). Only the first entry
                // decides. A failed response returns false and is left to the presenter.
                if (response.isSuccess() && (data == null || data.getList() == null || data.getList().isEmpty()
                        || !data.getList().get(0).isRegistered())) {
                    openCaptcha(3);
                    return true;
                }
                return false;
            }

            @Override
            public void onPersonalUser(CheckPhoneResp data) {
                // Personal and organisation accounts both take the ordinary code login (type 2)
                // here.
                openCaptcha(2);
            }

            @Override
            public void onOrgUser(CheckPhoneResp data) {
                openCaptcha(2);
            }
        });
        presenter.checkPhone(areaCodeEt.getText().toString().trim(), phoneInput.getInputString());
    }

    private void openCaptcha(int serviceType) {
        Intent intent = new Intent(this, CaptchaActivity.class);
        intent.putExtra(CaptchaActivity.KEY_SERVICE_TYPE, serviceType);
        // The flags follow from the type: 5 sets is-org, 3 sets is-register, and 2 sets neither.
        intent.putExtra(CaptchaActivity.KEY_IS_ORG, serviceType == 5);
        intent.putExtra(CaptchaActivity.KEY_IS_REGISTER, serviceType == 3);
        // The inputs are read at launch, so edits made during the phone check are the ones sent.
        intent.putExtra(CaptchaActivity.KEY_AREA_CODE, areaCodeEt.getText().toString().trim());
        intent.putExtra(CaptchaActivity.KEY_PHONE, phoneInput.getInputString());
        // The callback acts on the activity it is given rather than on this. Only RESULT_OK closes
        // login and passes OK to its caller; any other result keeps the inputs for another try.
        startActivityForResult(intent, (OnActivityResultListener<LoginActivity>) (activity, requestCode, resultCode, data) -> {
            if (resultCode == RESULT_OK) {
                activity.setResult(RESULT_OK);
                activity.finish();
            }
        });
    }
}
