/*
 * Reuses the whole BindEmailActivity flow and only swaps in the modify-email string as the screen
 * title.
 */
package com.fentalor.stock.module.user;

import com.fentalor.stock.R;

/**
 * Changes the account's e-mail address to a new one, proved by the code sent to it.
 */
public class ModifyEmailActivity extends BindEmailActivity {

    @Override
    protected int getTitleId() {
        return R.string.modify_email;
    }
}
