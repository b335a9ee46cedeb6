/*
 * Builds a two-field password form on UserFormActivity. It sends both entries, encrypted, to the
 * login-password change request, and on success closes with RESULT_OK. The forgot link starts the
 * reset flow for a result, passing the cached encrypted phone number and area code. passUp hands
 * only RESULT_OK or -100 from that flow up to this page's caller, and then finishes.
 */
package com.fentalor.stock.module.user;

import android.content.Intent;
import android.view.View;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.CryptoUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.api.user.UserLoader;

/**
 * Change the login password: the old one and the new one. "Forgot" goes to the phone step of the
 * forgotten-password flow, whose OK this page hands back.
 */
public class ModifyLoginPasswordActivity extends UserFormActivity {

    @Override
    protected void initBaseView() {
        super.initBaseView();
        // true makes both fields password-typed. The non-zero second hint keeps the second field
        // visible, so the submit button needs both fields filled.
        setUp(R.string.modify_login_password, R.string.old_login_password, R.string.new_login_password, true);
        linkText.setText(R.string.forget_password);
        linkText.setVisibility(View.VISIBLE);
        linkText.setOnClickListener(v -> {
            Intent intent = new Intent(this, ResetPasswordPhoneActivity.class);
            intent.putExtra("key_phone", SingleManager.getUserInfo().getEncryptPhoneNumber());
            intent.putExtra("key_area_code", SingleManager.getUserInfo().getAreaCode());
            startActivityForResult(intent, ModifyLoginPasswordActivity::passUp);
        });
    }

    private static void passUp(ModifyLoginPasswordActivity activity, int requestCode, int resultCode, Intent data) {
        // -100 is passed up unchanged alongside RESULT_OK. Any other result, such as a cancel,
        // leaves this page open.
        if (resultCode == RESULT_OK || resultCode == -100) {
            activity.setResult(resultCode);
            activity.finish();
        }
    }

    @Override
    protected void submit() {
        // The old password goes first and the new one second, matching the hints set in
        // initBaseView. Each is encrypted before it is put into the request.
        send(new UserLoader().modifyLoginPassword(CryptoUtil.encrypt(firstInput.getInputString()),
                CryptoUtil.encrypt(secondInput.getInputString())), () -> {
            Tip.showShortToast(getString(R.string.modify_login_password_success));
            setResult(RESULT_OK);
            finish();
        });
    }
}
