/*
 * Puts a single row in the option-list layout that opens TradeLockSettingActivity. The lock
 * interval is chosen and saved on that page, not here. launch starts this page from any activity
 * without expecting a result back.
 */
package com.fentalor.stock.module.user;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;

import com.fentalor.stock.R;
import com.fentalor.stock.views.CommonNextItemView;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.base.BaseActivity;

/**
 * Trade settings: the way to how long the trade page stays unlocked.
 */
public class TradeSettingsActivity extends BaseActivity {

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, TradeSettingsActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_option_list;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        ((TitleBar) findViewById(R.id.title_bar)).setTitle(getString(R.string.trade_setting));
        CommonNextItemView item = new CommonNextItemView(this, null);
        item.setTitle(getString(R.string.trade_lock_interval));
        // A plain start is enough, because the lock page saves its own choice and nothing comes
        // back for this page to read.
        item.setOnClickListener(v -> startActivity(new Intent(this, TradeLockSettingActivity.class)));
        ((LinearLayout) findViewById(R.id.option_container)).addView(item);
    }
}
