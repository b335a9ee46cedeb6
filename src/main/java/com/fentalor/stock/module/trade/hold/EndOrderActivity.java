/*
 * Lists the twelve months before the current one, newest first, as yyyyMM strings. Tapping one
 * opens the statement web page for that month, titled with the same string.
 */
package com.fentalor.stock.module.trade.hold;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.views.TitleBar;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.bean.KeyValue;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.utils.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The monthly statements of the last twelve months; a month opens its statement page.
 */
public class EndOrderActivity extends BaseActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, EndOrderActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_trade_list;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.end_order_text));
        titleBar.setLeftViewOnClickListener(v -> finish());
        List<String> months = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        // The month is stepped back before each format, so the current month is skipped: the first
        // entry is last month and the twelfth is the same month a year ago.
        for (int i = 0; i < 12; i++) {
            // Calendar carries the year over and clamps the day, so a start on a 31st still walks
            // through every month once; only yyyyMM is formatted.
            calendar.add(Calendar.MONTH, -1);
            months.add(DateUtil.formatDateToStr(calendar.getTime(), "yyyyMM"));
        }
        RecyclerView list = findViewById(R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The month string is both the row's label and the month query value of the statement URL.
        SlimAdapter.create()
                .register(R.layout.item_stock_pick, String.class, (month, injector) -> injector
                        .text(R.id.tv_stock_pick, month)
                        .clicked(R.id.tv_stock_pick, v -> CommonWebViewActivity.start(this, month,
                                HttpDomainPath.buildWebUrl("/webapp/statement/statement.html", KeyValue.create("month", month)))))
                .attachTo(list)
                .updateData(months);
    }
}
