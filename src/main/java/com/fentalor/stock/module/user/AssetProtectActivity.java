/*
 * Reuses the generic option-list layout to show one static, padded text about asset protection
 * under a titled bar.
 */
package com.fentalor.stock.module.user;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.base.BaseActivity;

/**
 * How the broker protects the client's assets.
 */
public class AssetProtectActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_option_list;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        ((TitleBar) findViewById(R.id.title_bar)).setTitle(getString(R.string.asset_protect));
        TextView text = new TextView(this);
        // The padding is 48 raw pixels per side, not dp.
        text.setPadding(48, 48, 48, 48);
        text.setText(R.string.asset_protect_info);
        ((LinearLayout) findViewById(R.id.option_container)).addView(text);
    }
}
