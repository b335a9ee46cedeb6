/*
 * Uses SkinUtil's stored skin mode directly as the row index and saves the tapped row index back
 * as the mode. Mode values 0, 1 and 2 must therefore stay in the order white, night, follow
 * system. For example, tapping "night" saves 1.
 */
package com.fentalor.stock.module.user;

import android.content.Context;
import android.content.Intent;

import com.fentalor.stock.R;
import com.yx.basic.utils.SkinUtil;

/**
 * Picks the skin: white, night, or following the system.
 */
public class SkinSettingActivity extends OptionListActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, SkinSettingActivity.class));
    }

    @Override
    protected int getTitleId() {
        return R.string.row_skin_setting;
    }

    @Override
    protected int[] getOptionIds() {
        return new int[]{R.string.white_skin, R.string.night_skin, R.string.follow_system};
    }

    @Override
    protected int getCurrentOption() {
        return SkinUtil.getSkinMode();
    }

    @Override
    protected void onOptionPicked(int position) {
        SkinUtil.saveSkinMode(position);
    }
}
