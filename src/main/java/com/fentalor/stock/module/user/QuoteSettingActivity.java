/*
 * Stores the quote style as one boolean preference. Picking row 0 saves true and row 1 saves
 * false, and getCurrentOption maps the stored value back the same way. When nothing has been saved
 * yet, the default depends on the app type.
 */
package com.fentalor.stock.module.user;

import android.content.Context;
import android.content.Intent;

import com.fentalor.stock.R;
import com.yx.basic.Organization;
import com.yx.basic.common.Global;
import com.yx.basic.utils.SharedPrefsUtils;

/**
 * Picks the quote style: traditional or standard (key_user_quote_type true or false).
 */
public class QuoteSettingActivity extends OptionListActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, QuoteSettingActivity.class));
    }

    @Override
    protected int getTitleId() {
        return R.string.row_quote_setting;
    }

    @Override
    protected int[] getOptionIds() {
        return new int[]{R.string.quote_traditional, R.string.quote_standard};
    }

    @Override
    protected int getCurrentOption() {
        // When the key is unset, the default is true (row 0) for every app type except the two
        // FUCHANG organizations, which start on row 1.
        return SharedPrefsUtils.getTools().getBoolean("key_user_quote_type",
                Global.getAppType() != Organization.FUCHANG.getAppType() && Global.getAppType() != Organization.FUCHANG_HS.getAppType()) ? 0 : 1;
    }

    @Override
    protected void onOptionPicked(int position) {
        SharedPrefsUtils.getTools().saveBoolean("key_user_quote_type", position == 0);
    }
}
