/*
 * Hosts HotPlateRankFragment under the intent's title and passes on the intent's platecode and
 * market.
 */
package com.fentalor.stock.module.quote.market;

import android.widget.TextView;

import com.fentalor.stock.R;
import com.yx.basic.base.BaseActivity;

/**
 * The plate rank of a market (extras market, platecode INDUSTRY_ALL or CONCEPT_ALL, title).
 */
public class HotPlateRankActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hot_plate_rank;
    }

    @Override
    protected void initBaseView() {
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        // After a configuration change the fragment manager restores the earlier fragment into the
        // container. A new one is added only when none is there, so the restored page is not
        // replaced and its request is not sent again.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, HotPlateRankFragment.newInstance(getIntent().getStringExtra("platecode"),
                            getIntent().getStringExtra("market")))
                    .commit();
        }
    }
}
