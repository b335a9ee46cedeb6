/*
 * Reuses UserFormActivity's two password fields to send the old and new fund password, both
 * encrypted, to the fund-password change request. Success shows a toast and closes with RESULT_OK.
 * The forgot link first asks the server for the phone tied to the cached fund account. It then
 * opens CaptchaActivity with service type 7, the fund account, that area code and phone, and
 * forget-password type 1, and hands only a RESULT_OK from it up to this page's caller before
 * finishing.
 */
package com.fentalor.stock.module.user.fund;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.fentalor.stock.R;
import com.fentalor.stock.module.user.CaptchaActivity;
import com.fentalor.stock.module.user.UserFormActivity;
import com.fentalor.stock.utils.CryptoUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.yx.basic.base.OnActivityResultListener;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;

/**
 * Change the current fund account's password: the old one and the new one. "Forgot" sends a code
 * to the fund account's phone and opens the code screen (service type 7), whose OK this page
 * hands back.
 */
public class ModifyFundPasswordActivity extends UserFormActivity {

    /**
     * No extras are needed, because the fund account is read from the cached user info when the
     * link is tapped.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, ModifyFundPasswordActivity.class);
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        setUp(R.string.modify_account_password, R.string.old_account_password, R.string.new_account_password, true);
        linkText.setText(R.string.forget_fund_password);
        linkText.setVisibility(View.VISIBLE);
        linkText.setOnClickListener(v -> forgetPassword());
    }

    private void forgetPassword() {
        // Read once, so the lookup and the code screen use the same account value.
        String fundAccount = SingleManager.getUserInfo().getFundAccount();
        // The lookup shows loading and is tied to this page's lifecycle. If the request itself
        // fails, a network-error toast appears and no code screen opens.
        new UserLoader().queryFundAccountPhone(fundAccount).compose(bindToLifecycle()).compose(new WithLoading<>(this))
                .subscribe(response -> {
                    // A refused lookup stops here with the server's message and opens no code
                    // screen.
                    if (!response.isSuccess()) {
                        Tip.showShortToast(response.getMsg());
                        return;
                    }
                    Intent intent = new Intent(this, CaptchaActivity.class);
                    intent.putExtra(CaptchaActivity.KEY_SERVICE_TYPE, 7);
                    intent.putExtra(CaptchaActivity.KEY_FUND_ACCOUNT, fundAccount);
                    // The area code and phone come from the lookup response, not from the
                    // logged-in user's cached info.
                    intent.putExtra(CaptchaActivity.KEY_AREA_CODE, response.getData().getAreaCode());
                    intent.putExtra(CaptchaActivity.KEY_PHONE, response.getData().getPhoneNumber());
                    intent.putExtra(CaptchaActivity.KEY_FUND_ACCOUNT_FORGET_PWD_TYPE, 1);
                    startActivityForResult(intent, (OnActivityResultListener<ModifyFundPasswordActivity>) (activity, requestCode, resultCode, data) -> {
                        // A cancelled code screen leaves this form open, with the typed passwords
                        // kept.
                        if (resultCode == RESULT_OK) {
                            activity.setResult(RESULT_OK);
                            activity.finish();
                        }
                    });
                }, throwable -> Tip.showShortToast(getString(R.string.network_error_try_again)));
    }

    @Override
    protected void submit() {
        // The old password goes first and the new one second, in the order of the hints set in
        // initBaseView.
        send(new UserLoader().modifyFundPassword(CryptoUtil.encrypt(firstInput.getInputString()),
                CryptoUtil.encrypt(secondInput.getInputString())), () -> {
            Tip.showShortToast(getString(R.string.modify_account_password_success));
            setResult(RESULT_OK);
            finish();
        });
    }
}
