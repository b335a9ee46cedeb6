package com.fentalor.stock.module.user.fund;

import android.content.Context;
import android.content.Intent;

import com.fentalor.stock.R;
import com.fentalor.stock.module.user.UserFormActivity;
import com.fentalor.stock.utils.CryptoUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.yx.basic.model.http.api.user.UserLoader;

/**
 * Change the current fund account's password: the old one and the new one.
 */
public class ModifyFundPasswordActivity extends UserFormActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, ModifyFundPasswordActivity.class);
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        setUp(R.string.modify_account_password, R.string.old_account_password, R.string.new_account_password, true);
    }

    @Override
    protected void submit() {
        send(new UserLoader().modifyFundPassword(CryptoUtil.encrypt(firstInput.getInputString()),
                CryptoUtil.encrypt(secondInput.getInputString())), () -> {
            Tip.showShortToast(getString(R.string.modify_account_password_success));
            setResult(RESULT_OK);
            finish();
        });
    }
}
