/*
 * Opens SwitchAccountActivity under its own name. The launcher sets the boolean extra add_account.
 */
package com.fentalor.stock.module.user;

import android.app.Activity;
import android.content.Intent;

/**
 * Add a login account: the account logged in now, and a login with another one.
 */
public class ChangeUserActivity extends SwitchAccountActivity {

    public static void launch(Activity activity, boolean addAccount) {
        activity.startActivity(new Intent(activity, ChangeUserActivity.class).putExtra("add_account", addAccount));
    }
}
