/*
 * Screen for editing watch groups: a tab strip over a pager of edit pages built by
 * OptStockEditAdapter, closed by a finish button. startWithStock passes a stock id and a group id,
 * which initBaseView reads back and gives to the adapter. startBare passes neither, so the stock
 * id is null and the group id defaults to 0.
 */
package com.fentalor.stock.module.quote.optional;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.optional.adapter.OptStockEditAdapter;
import com.fentalor.stock.views.skin.SkinSlidingTabLayout;
import com.yx.basic.base.BaseActivity;

public class OptStockEditActivity extends BaseActivity {
    private SkinSlidingTabLayout tabLayout;
    private TextView finishButton;
    private ViewPager viewPager;
    private OptStockEditAdapter pagerAdapter;

    public static void startWithStock(Activity activity, String stockId, String code, int groupId) {
        Intent intent = new Intent(activity, OptStockEditActivity.class);
        intent.putExtra("stock_id", stockId);
        intent.putExtra("group_name", code);
        intent.putExtra("group_id", groupId);
        activity.startActivity(intent);
    }
    public static void startBare(Activity activity) {
        Intent intent = new Intent(activity, OptStockEditActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_optional_stock_group_manage;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        finishButton = findViewById(R.id.finish_tv);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.viewpager);

        finishButton.setOnClickListener(this::onFinishClicked);

        String addStockId = getIntent().getStringExtra("stock_id");
        int initialGroupId = getIntent().getIntExtra("group_id", 0);

        pagerAdapter = new OptStockEditAdapter(
                getSupportFragmentManager(), addStockId, initialGroupId);
        viewPager.setAdapter(pagerAdapter);
        // The offscreen limit equals the page count, so all edit pages stay alive while the user
        // switches tabs.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        tabLayout.setViewPager(viewPager);
        // The first page is selected and the tab strip is told directly, so its indicator matches
        // even if no page-change callback fires for position 0.
        viewPager.setCurrentItem(0);
        tabLayout.onPageSelected(0);
    }

    private void onFinishClicked(View view) {
        finish();
    }
}
