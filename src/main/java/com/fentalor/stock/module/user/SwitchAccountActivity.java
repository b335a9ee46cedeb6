/*
 * Lists two rows in the option-list layout: the current account, and a row that starts
 * LoginActivity for a result. Only a RESULT_OK from that login is handed to this page's caller,
 * after which the page finishes. A cancelled login leaves the page open with the same account
 * shown.
 */
package com.fentalor.stock.module.user;

import android.content.Intent;
import android.widget.LinearLayout;

import com.fentalor.stock.R;
import com.fentalor.stock.views.CommonNextItemView;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.OnActivityResultListener;
import com.yx.basic.common.SingleManager;
import com.yx.basic.utils.Utils;

/**
 * Switch account: the account logged in now, and a login with another one, which returns
 * RESULT_OK once it has logged in.
 */
public class SwitchAccountActivity extends BaseActivity {

    /**
     * The listener receives this page's result, which is RESULT_OK only after another account has
     * logged in.
     */
    public static void startForResult(BaseActivity activity, OnActivityResultListener listener) {
        activity.startActivityForResult(new Intent(activity, SwitchAccountActivity.class), listener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_option_list;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        ((TitleBar) findViewById(R.id.title_bar)).setTitle(getString(R.string.switch_account));
        LinearLayout container = findViewById(R.id.option_container);
        CommonNextItemView current = new CommonNextItemView(this, null);
        current.setTitle(SingleManager.getUserInfo().getNickname());
        // Shows the phone as "+area code", a space, then the number passed through
        // Utils.encryptPhoneNumber. The text is read once, when the page is built.
        current.setMessage("+" + SingleManager.getUserInfo().getAreaCode() + " "
                + Utils.encryptPhoneNumber(SingleManager.getUserInfo().getPhoneNumber()));
        // The arrow is hidden because this row only shows information; it has no click listener.
        current.getRightIcon().setVisibility(android.view.View.GONE);
        container.addView(current);
        CommonNextItemView other = new CommonNextItemView(this, null);
        other.setTitle(getString(R.string.login_other_account));
        other.setOnClickListener(v -> startActivityForResult(new Intent(this, LoginActivity.class),
                (OnActivityResultListener<SwitchAccountActivity>) (activity, requestCode, resultCode, data) -> {
                    if (resultCode == RESULT_OK) {
                        activity.setResult(RESULT_OK);
                        activity.finish();
                    }
                }));
        container.addView(other);
    }
}
