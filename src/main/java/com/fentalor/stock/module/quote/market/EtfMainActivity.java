/*
 * Shows the hot ETF categories from MarketLoader in a RecyclerView, reusing the rank-list layout
 * with its own title. One request is sent when the view is built, and a successful reply replaces
 * the adapter data. Each bound row opens ETFRankActivity for the US market with that category's
 * names and ids.
 */
package com.fentalor.stock.module.quote.market;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.MarketLoader;
import com.fentalor.stock.module.quote.api.response.HotETFResponse;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.utils.log.YXLog;

/**
 * The US ETF home: the hot ETF categories, each opening its ETFs' rank.
 */
public class EtfMainActivity extends BaseActivity {

    public static void launch(Context context) {
        context.startActivity(new Intent(context, EtfMainActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_stock_rank_list;
    }

    @Override
    protected void initBaseView() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.hot_etf);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // SlimAdapter binds every HotETFResponse.ListDTO through bindCategory with the hot-plate
        // item layout.
        SlimAdapter adapter = SlimAdapter.create()
                .register(R.layout.item_hot_plate, HotETFResponse.ListDTO.class, this::bindCategory)
                .attachTo(recyclerView);
        // Errors are only logged, and an unsuccessful or data-less reply leaves the list empty;
        // nothing retries the request.
        new MarketLoader().getHotETF().compose(bindToLifecycle())
                .subscribe(response -> {
                    if (response.isSuccess() && response.getData() != null) {
                        adapter.updateData(response.getData().list);
                    }
                }, e -> YXLog.e(TAG, e.toString()));
    }

    private void bindCategory(HotETFResponse.ListDTO etf, IViewInjector injector) {
        // The column that shows change rate in other hot-plate rows holds the pushed second-level
        // name here.
        injector.text(R.id.tv_name, etf.level_one_name).text(R.id.tv_roc, etf.level_two_name_push);
        // The market is fixed to "us". The pushed second-level id is what ETFRankActivity turns
        // into the rank code.
        injector.itemView().setOnClickListener(v ->
                ETFRankActivity.launch(this, "us", etf.level_one_name, etf.id_level_one, etf.id_level_two_push));
    }
}
