/*
 * Lets the user set a trade password by entering it twice on a grid input and sending it,
 * encrypted, to the server. The first complete entry is stored and the grid is cleared for
 * confirmation. A matching second entry triggers the request, while a mismatch shows a dialog
 * whose action restarts from the first step. A server rejection or an error also restarts from the
 * first step. Success marks the shared user info as having a trade password and finishes with
 * RESULT_OK.
 */
package com.fentalor.stock.module.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.CryptoUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.GridPasswordView;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.request.SetTradePwdRequestBody;
import com.yx.basic.model.http.engine.base.BaseResponse;

import observer.ResponseObserver;

/**
 * 设置交易密码
 */
public class SetTradePwdActivity extends BaseActivity {

    private TextView stepTextView;
    private GridPasswordView passwordView;

    private UserLoader userLoader;

    /**
     * True while the screen waits for the first entry. onInputFinish flips it to false, and it
     * goes back to true after a mismatch or a failed request.
     */
    private boolean firstStep;          //第一步
    private String firstPassword;       //第一次输入的密码
    private String tradePassword;       //确定输入的密码

    public SetTradePwdActivity(){
        firstStep = true;
        userLoader = new UserLoader();
    }

    private void initPasswordView() {
        stepTextView = findViewById(R.id.step_tv);
        passwordView = findViewById(R.id.grid_password_view);
        passwordView.setOnPasswordChangedListener(new GridPasswordView.PasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {

            }

            @Override
            public void onInputFinish(String psw) {
                // This is the first complete entry, so it is remembered and the grid is cleared
                // for the confirmation.
                if (firstStep) {
                    firstStep = false;
                    firstPassword = psw;
                    stepTextView.setText(R.string.confirm_trade_password);
                    passwordView.clearPassword();
                    return;
                }
                // Only a second entry equal to the first is sent. It is kept in tradePassword,
                // which requestSetTradePwd reads.
                if (TextUtils.equals(firstPassword, psw)) {
                    tradePassword = psw;
                    requestSetTradePwd();
                } else {
                    // The dialog's action resets to the first step instead of letting the user
                    // retry only the confirmation.
                    Tip.showCommitConfirm(SetTradePwdActivity.this,getString(R.string.twise_password_no_match ),
                            ()-> resetInput(),
                            getString(R.string.trade_pwd_input_again));
                }
            }

            // Puts the flow back to its initial state: an empty stored entry, the first-step
            // prompt and a cleared grid.
            private void resetInput(){
                firstStep = true;
                firstPassword = "";
                stepTextView.setText(R.string.set_trade_password);
                passwordView.clearPassword();
            }
        });
    }

    private void focusPasswordInput() {
        passwordView.forceInputViewGetFocus();
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, SetTradePwdActivity.class));
    }

    private void requestSetTradePwd() {
        SetTradePwdRequestBody body = new SetTradePwdRequestBody();
        body.setAppTraderPwd(CryptoUtil.encrypt(tradePassword));
        // Only the encrypted form of the confirmed password is placed in the request.
        userLoader.setTradePwd2FA(body)
                .compose(this.bindToLifecycle())
                .compose(new WithLoading<>(this))
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        super.onNext(baseResponse);
                        if (baseResponse.isSuccess()) {
                            SingleManager.getUserInfo().setTradePassword(true);
                            Tip.showToastResId(R.string.set_trade_password_success);
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Tip.showShortToast(baseResponse.getMsg());
                            // A rejected response restarts the flow from the first entry, in the
                            // same way as resetInput in the listener.
                            firstStep = true;
                            firstPassword = "";
                            stepTextView.setText(R.string.set_trade_password);
                            passwordView.clearPassword();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Errors restart the flow the same way, so an old first entry is never
                        // compared against a new confirmation.
                        super.onError(t);
                        firstStep = true;
                        firstPassword = "";
                        stepTextView.setText(R.string.set_trade_password);
                        passwordView.clearPassword();
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_trade_pwd);
        initPasswordView();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Each time the window gains focus, focus on the grid input is requested 200 ms later
            // rather than at once.
            passwordView.postDelayed(()-> SetTradePwdActivity.this.focusPasswordInput(), 200);
        }
    }
}
