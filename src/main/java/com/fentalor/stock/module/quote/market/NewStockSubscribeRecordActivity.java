/*
 * Shows one of two record lists, chosen by the intent's type extra: 1 loads ECM placement records,
 * and any other value loads IPO records. Both branches clear the LinearLayout, add one row per
 * record through addRow, then set the empty hint with showEmpty. The request runs in onStart, so
 * rows are rebuilt each time the screen becomes visible again, such as after returning from a
 * record's detail.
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
import com.fentalor.stock.module.quote.api.bean.ECMRecordInfo;
import com.fentalor.stock.module.quote.api.bean.IpoRecordInfo;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.model.http.engine.base.BaseResponse;

import java.util.List;

import observer.ResponseObserver;

/**
 * The user's subscription records: public offers (type 0) or international placements (type 1).
 * A tap opens the record's detail; the list is read again on each return.
 */
public class NewStockSubscribeRecordActivity extends BaseActivity {

    private static final String KEY_TYPE = "type";
    private LinearLayout listLayout;

    /**
     * Both the title and onStart read type with a default of 0, so a missing extra means IPO
     * records.
     */
    public static void start(Context context, int type) {
        context.startActivity(new Intent(context, NewStockSubscribeRecordActivity.class).putExtra(KEY_TYPE, type));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_stock_list;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        TitleBar titleBar = findViewById(R.id.title_bar);
        // The title and the data source are chosen by the same type test, so they always agree.
        titleBar.setTitle(getString(getIntent().getIntExtra(KEY_TYPE, 0) == 1 ? R.string.international_ration : R.string.ipo_record_list));
        listLayout = findViewById(R.id.list_layout);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each return to the screen sends a fresh request, and each successful reply clears the
        // rows before adding, so records do not pile up across visits.
        if (getIntent().getIntExtra(KEY_TYPE, 0) == 1) {
            new IPOLoader().queryEcmRecordList()
                    .compose(bindToLifecycle())
                    .subscribe(new ResponseObserver<BaseResponse<List<ECMRecordInfo>>>() {
                        @Override
                        public void onNext(BaseResponse<List<ECMRecordInfo>> response) {
                            super.onNext(response);
                            if (response.isSuccess() && response.getData() != null) {
                                // Only a successful reply with data clears the rows; a failed one
                                // keeps the previous rows on screen.
                                listLayout.removeAllViews();
                                for (ECMRecordInfo record : response.getData()) {
                                    // ECM records always pass applyMode "3", whatever their own
                                    // fields hold.
                                    addRow(record.getStockName(), record.getStockCode(), record.getStatusName(), record.getApplyId(), "3");
                                }
                                showEmpty();
                            }
                        }
                    });
        } else {
            new IPOLoader().queryIpoRecordList()
                    .compose(bindToLifecycle())
                    .subscribe(new ResponseObserver<BaseResponse<List<IpoRecordInfo>>>() {
                        @Override
                        public void onNext(BaseResponse<List<IpoRecordInfo>> response) {
                            super.onNext(response);
                            if (response.isSuccess() && response.getData() != null) {
                                listLayout.removeAllViews();
                                for (IpoRecordInfo record : response.getData()) {
                                    // IPO records pass their own apply type as a string, e.g.
                                    // apply type 1 becomes "1".
                                    addRow(record.getStockName(), record.getStockCode(), record.getStatusName(),
                                            record.getApplyId(), String.valueOf(record.getApplyType()));
                                }
                                showEmpty();
                            }
                        }
                    });
        }
    }

    /**
     * It counts rows actually added, so it must run after the loop; failed replies never reach it.
     */
    private void showEmpty() {
        findViewById(R.id.tv_empty).setVisibility(listLayout.getChildCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Shared by both record types, so each row shows only name, code and status text and carries
     * the id and mode for the detail screen.
     */
    private void addRow(String name, String code, String status, String applyId, String applyMode) {
        View row = LayoutInflater.from(this).inflate(R.layout.item_new_stock, listLayout, false);
        ((TextView) row.findViewById(R.id.stock_name_tv)).setText(name);
        ((TextView) row.findViewById(R.id.stock_code_tv)).setText(code);
        ((TextView) row.findViewById(R.id.tv_value)).setText(status);
        // The id and mode go to the detail screen as string extras, so ECM rows carry "3" and IPO
        // rows their apply type.
        row.setOnClickListener(v -> startActivity(new Intent(this, NewStockSubscribeRecordDetailActivity.class)
                .putExtra("applyId", applyId).putExtra("applyMode", applyMode)));
        listLayout.addView(row);
    }
}
