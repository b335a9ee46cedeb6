/*
 * Lists the IPO offers from IPOLoader as hand-built rows in a LinearLayout, each opening
 * NewStockSubscribeActivity with its ipo id. listLayout is found in initBaseView and filled by
 * showOffers once the request sent from initBaseData replies. The title bar's right icon opens the
 * user's public-offer records, type 0.
 */
package com.fentalor.stock.module.quote.market;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.IPOLoader;
import com.fentalor.stock.module.quote.api.bean.IpoInfo;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.model.http.engine.base.BaseResponse;

import java.util.List;

import observer.ResponseObserver;

/**
 * The IPO center: the offers open for subscription now, a tap opening the subscribe screen, and
 * the title bar's entry to the user's subscription records.
 */
public class NewStockCenterActivity extends BaseActivity {

    private LinearLayout listLayout;

    public static void start(Context context) {
        context.startActivity(new Intent(context, NewStockCenterActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_stock_list;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.ipo_center));
        titleBar.setRightImg(R.drawable.ic_ipo_records);
        // Type 0 picks the public-offer list in NewStockSubscribeRecordActivity rather than
        // placements.
        titleBar.getRightView().setOnClickListener(v -> NewStockSubscribeRecordActivity.start(this, 0));
        listLayout = findViewById(R.id.list_layout);
    }

    @Override
    protected void initBaseData() {
        super.initBaseData();
        // The request is sent once from here; an unsuccessful reply or null data leaves the list
        // and the empty hint unchanged.
        new IPOLoader().queryIpoList()
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse<List<IpoInfo>>>() {
                    @Override
                    public void onNext(BaseResponse<List<IpoInfo>> response) {
                        super.onNext(response);
                        if (response.isSuccess() && response.getData() != null) {
                            showOffers(response.getData());
                        }
                    }
                });
    }

    private void showOffers(List<IpoInfo> offers) {
        listLayout.removeAllViews();
        // Every offer gets a row, so the hint can follow the reply size directly; an empty list
        // shows it and adds no rows.
        findViewById(R.id.tv_empty).setVisibility(offers.isEmpty() ? View.VISIBLE : View.GONE);
        for (IpoInfo offer : offers) {
            // The code line is the stock code, a space, then the ipo_end_time string filled with
            // the end time, e.g. a code and an end time become "<code> <formatted end time>".
            View row = LayoutInflater.from(this).inflate(R.layout.item_new_stock, listLayout, false);
            ((TextView) row.findViewById(R.id.stock_name_tv)).setText(offer.getStockName());
            ((TextView) row.findViewById(R.id.stock_code_tv)).setText(String.format("%s %s",
                    offer.getStockCode(), String.format(getString(R.string.ipo_end_time), offer.getEndTime())));
            ((TextView) row.findViewById(R.id.tv_value)).setText(R.string.ipo_subscribe);
            // The value column shows the subscribe label, and the tap passes only the offer's ipo
            // id, under the key ipoID.
            row.setOnClickListener(v -> startActivity(new Intent(this, NewStockSubscribeActivity.class)
                    .putExtra("ipoID", offer.getIpoId())));
            listLayout.addView(row);
        }
    }
}
