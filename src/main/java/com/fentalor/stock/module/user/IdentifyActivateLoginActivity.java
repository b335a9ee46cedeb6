package com.fentalor.stock.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.fentalor.stock.R;
import com.fentalor.stock.model.storage.sharedpreferences.SettingsPrefs;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.utils.CryptoUtil;
import com.fentalor.stock.views.NumberFormatView;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.OnActivityResultListener;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserInfo;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.request.CaptchaActivateLoginRequestBody;
import com.yx.basic.model.http.api.user.response.LoginResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;

import observer.ResponseObserver;

/**
 * 验证码一键激活登录页面
 */
public class IdentifyActivateLoginActivity extends BaseActivity {
    private NumberFormatView identifyInput;
    private Button loginButton;
    private UserLoader userLoader = new UserLoader();
    private String areaCode;
    private String phone;
    private String captcha;

    /**
     * The extras are read back in getBundleData under the same keys. The result goes to the given
     * listener.
     */
    public static void start(BaseActivity context, String areaCode, String phone, String captcha,
                             OnActivityResultListener listener) {
        Intent intent = new Intent(context, IdentifyActivateLoginActivity.class);
        intent.putExtra("key_area_code", areaCode);
        intent.putExtra("key_phone", phone);
        intent.putExtra("key_captcha", captcha);
        context.startActivityForResult(intent, listener);
    }

    @Override
    protected void getBundleData() {
        super.getBundleData();
        areaCode = getIntent().getStringExtra("key_area_code");
        phone = getIntent().getStringExtra("key_phone");
        captcha = getIntent().getStringExtra("key_captcha");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_identify_activate_login;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        identifyInput = findViewById(R.id.identify_et);
        loginButton = findViewById(R.id.login_btn);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        identifyInput.setTitleVisibility(View.GONE);
        identifyInput.setAfterTextChangeListener(s -> {
            onIdentifyTextChanged(s);
        });
        loginButton.setOnClickListener(v -> {
            onLoginClick(v);
        });
    }

    private void updateLoginButton() {
        loginButton.setEnabled(!TextUtils.isEmpty(identifyInput.getInputString()));
    }

    private void onIdentifyTextChanged(Editable s) {
        updateLoginButton();
    }

    private void onLoginClick(View view) {
        login();
    }

    private void login() {
        String code = identifyInput.getInputString();
        CaptchaActivateLoginRequestBody body = new CaptchaActivateLoginRequestBody();
        body.setAreaCode(areaCode);
        // Only the phone number is encrypted. The area code, captcha and code are sent as they
        // are.
        body.setPhoneNumber(CryptoUtil.encrypt(phone));
        body.setCaptcha(captcha);
        body.setIdentifyCode(code);
        UserInfo userInfo = SingleManager.getUserInfo();
        body.setLanguageHk(userInfo.getLanguageHk());
        body.setLineColorHk(userInfo.getLineColorHk());
        body.setQuoteChartHk(userInfo.getLineColorHk());
        userLoader.phoneCaptchaActivateLoginAggregation(body).compose(bindToLifecycle())
                .compose(new WithLoading<>(this, getString(R.string.logining)))
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        // On code 0 the area code is saved to history and RESULT_OK is set before
                        // the settings check. The response is marked with login mode 2 before it
                        // is passed on.
                        switch(response.getCode()) {
                            case 0: // 成功
                                Tip.showShortToast(getString(R.string.login_success));
                                SettingsPrefs.getPrefs().saveString("key_user_history_area_code", areaCode);
                                setResult(RESULT_OK);
                                ((LoginResponse) response.getData()).setLoginMode(2);
                                UserUtil.checkSettingsAndLogin(IdentifyActivateLoginActivity.this, (LoginResponse) response.getData(), this::finishLogin);
                                break;
                            // The caller receives result 10086 after the dialog's button is
                            // pressed and this page closes, so it can restart verification.
                            case 300305:
                                Tip.showCommitConfirm(IdentifyActivateLoginActivity.this, response.getMsg(),
                                        () -> finishWithCode(), getString(R.string.retry_verify));
                                break;
                            // All these codes show the same generic network-error toast and keep
                            // the page open.
                            case 108000:
                            case 108008:
                            case 108009:
                            case 108010:
                            case 108011:
                            case 108007:
                            case 108014:
                            case 108015:
                                Tip.showToastResId(R.string.network_error_try_again);
                                break;
                            // This dialog has no button action, so the user stays on this page.
                            case 300102:
                                Tip.showCommitConfirm(IdentifyActivateLoginActivity.this,
                                        response.getMsg(), null, getString(R.string.i_know));
                                break;
                            default:
                                Tip.showShortToast(response.getMsg());
                                break;
                        }
                    }

                    private void finishLogin(LoginResponse item) {
                        finish();
                    }

                    private void finishWithCode() {
                        setResult(10086);
                        finish();
                    }
                });
    }
}
