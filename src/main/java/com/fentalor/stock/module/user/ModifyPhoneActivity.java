/*
 * Fills the shared option-list layout with one row that shows the bound phone as "+area code"
 * followed by the number passed through Utils.encryptPhoneNumber. Tapping the row starts
 * NewPhoneActivity for a result. Only RESULT_OK is handed to this page's caller, after which this
 * page finishes, so a cancelled bind keeps the user here.
 */
package com.fentalor.stock.module.user;

import android.app.Activity;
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
 * Change phone: the phone bound now, and the way to bind a new one (NewPhoneActivity), whose OK
 * this page hands back.
 */
public class ModifyPhoneActivity extends BaseActivity {

    /**
     * The caller picks requestCode and gets RESULT_OK in its own onActivityResult only when
     * NewPhoneActivity reported success.
     */
    public static void launch(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ModifyPhoneActivity.class), requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_option_list;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        ((TitleBar) findViewById(R.id.title_bar)).setTitle(getString(R.string.change_phone));
        CommonNextItemView phoneItem = new CommonNextItemView(this, null);
        phoneItem.setTitle(getString(R.string.phone_number));
        // The text is read once, at creation, so a number changed on the next screen is never
        // redrawn here. This page finishes on success instead.
        phoneItem.setMessage("+" + SingleManager.getUserInfo().getAreaCode() + " "
                + Utils.encryptPhoneNumber(SingleManager.getUserInfo().getPhoneNumber()));
        phoneItem.setOnClickListener(v -> startActivityForResult(new Intent(this, NewPhoneActivity.class),
                (OnActivityResultListener<ModifyPhoneActivity>) (activity, requestCode, resultCode, data) -> {
                    if (resultCode == RESULT_OK) {
                        activity.setResult(RESULT_OK);
                        activity.finish();
                    }
                }));
        ((LinearLayout) findViewById(R.id.option_container)).addView(phoneItem);
    }
}
