/*
 * Collects a new trade password twice on a grid password view and sends it with the captcha from
 * the "key_phone_captcha" extra. step holds the state: the first completed entry is stored and the
 * grid cleared for step 2, and the second entry triggers resetTradePwd, which compares both before
 * any request. A mismatch, a failed response or a network error all return to step 1 with an empty
 * grid; success resets the trade-verified flag and closes with RESULT_OK. Leaving by the back key
 * or the title bar asks for confirmation first.
 */
package com.fentalor.stock.module.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.common.secure.SecureManager;
import com.fentalor.stock.utils.CryptoUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.GridPasswordView;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.request.ResetTradePwdRequestBody;
import com.yx.basic.model.http.engine.base.BaseResponse;

import observer.ResponseObserver;

/**
 * 重置交易密码
 */
public class ResetTradePwdActivity extends BaseActivity {

    private TextView stepTextView;
    private GridPasswordView passwordView;
    private String firstPassword;
    private String confirmPassword;
    /**
     * 1 while the first entry is awaited, 2 for the confirmation; nothing sets it higher.
     */
    private int step = 1;
    private UserLoader userLoader = new UserLoader();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_trade_pwd);
        initViews();
    }

    @Override
    public void onBackPressed() {
        Tip.showCenteredMessageDialog(this, getString(R.string.give_up_reset_trade_password),
                getString(R.string.yes), super::onBackPressed,
                getString(R.string.no), null);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Each time the window regains focus the grid is asked to take input focus; post runs
            // that request later on the UI thread rather than inside this callback.
            passwordView.post(this::focusPasswordView);
        }
    }

    private void focusPasswordView() {
        passwordView.forceInputViewGetFocus();
    }

    private void initViews() {
        TitleBar titleBar = findViewById(R.id.title_bar);
        stepTextView = findViewById(R.id.step_tv);
        passwordView = findViewById(R.id.grid_password_view);
        titleBar.getLeftView().setOnClickListener(this::onBackClick);
        passwordView.setOnPasswordChangedListener(new GridPasswordView.PasswordChangedListener() {
            @Override
            public void onTextChanged(String previousPassword) {

            }

            @Override
            public void onInputFinish(String inputPassword) {
                // In step 1 the entry is saved and the grid cleared for the confirmation; in step
                // 2 step stays at 2, so the text below keeps the confirmation prompt until
                // resetTradePwd or its response sets step back to 1.
                switch (step) {
                    case 1:
                        firstPassword = inputPassword;
                        step++;
                        passwordView.clearPassword();
                        break;
                    case 2:
                        confirmPassword = inputPassword;
                        resetTradePwd();
                        break;
                }
                updateStepText();
            }
        });
    }

    /**
     * 返回点击事件
     */
    private void onBackClick(View view) {
        Tip.showCenteredMessageDialog(this, getString(R.string.give_up_reset_trade_password),
                getString(R.string.yes), this::finish,
                getString(R.string.no), null);
    }

    private void updateStepText() {
        switch (step) {
            case 1:
                stepTextView.setText(R.string.new_trade_password);
                break;
            case 2:
                stepTextView.setText(R.string.confirm_new_trade_password);
                break;
        }
    }

    /**
     * 重置交易密码
     */
    private void resetTradePwd() {
        // Two entries that differ show the dialog and send no request; its button runs
        // resetToStart.
        if (!TextUtils.equals(firstPassword, confirmPassword)) {
            Tip.showCommitConfirm(this, getString(R.string.twise_password_no_match),
                    this::resetToStart,
                    getString(R.string.trade_pwd_input_again));
            return;
        }
        ResetTradePwdRequestBody requestBody = new ResetTradePwdRequestBody();
        requestBody.setNewTraderPwd(CryptoUtil.encrypt(firstPassword));
        requestBody.setPhoneCaptcha(getIntent().getStringExtra("key_phone_captcha"));
        userLoader.resetTradePwd(requestBody)
                .compose(bindToLifecycle())
                .compose(new WithLoading<>(this))
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        if (response.isSuccess()) {
                            // Success sets trade verification to false in SecureManager before
                            // closing with RESULT_OK.
                            SecureManager.instance.setTradeVerified(false);
                            Tip.showToastResource(R.string.reset_trade_pwd_success);
                            setResult(RESULT_OK);
                            finish();
                        } else if (response.getCode() == 300202) {
                            Tip.showCommitConfirm(ResetTradePwdActivity.this,
                                    response.getMsg(),
                                    this::finishAfterRetry,
                                    getString(R.string.retry_verify));
                        } else {
                            Tip.showShortToast(response.getMsg());
                            step = 1;
                            passwordView.clearPassword();
                            updateStepText();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A request error returns to step 1 with an empty grid, like any failed
                        // response other than 300202.
                        super.onError(e);
                        step = 1;
                        passwordView.clearPassword();
                        updateStepText();
                    }

                    private void finishAfterRetry() {
                        setResult(301);
                        finish();
                    }
                });
    }

    private void resetToStart() {
        step = 1;
        passwordView.clearPassword();
        updateStepText();
    }
}
