/*
 * Creates or edits one stock alert from the extras given to start(), then sends it to the server.
 * getBundleData reads the stock, id, status and type. initBaseView fills in the name, value and
 * unit, hides the value row for form types, and checks the frequency button that matches the
 * notify type. save() builds a ModifyStockRemindRequestBody from that state and posts it to the
 * form or price endpoint according to the type. The screen closes only on success.
 */
package com.fentalor.stock.module.quote.stockquote;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.api.NewsHttpLoader;
import com.fentalor.stock.utils.tip.Tip;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.model.http.api.stock.remind.request.ModifyStockRemindRequestBody;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.quote.domainmodel.model.Stock;

import observer.ResponseObserver;
import ui.warning.WarningTypeHelper;

/**
 * Adds an alert of a picked type to the stock (no id), or edits one: its value (condition alerts)
 * and how often it fires. Saved, it closes back to the stock's alert list.
 */
public class WarningSetActivity extends BaseActivity {
    private static final String KEY_STOCK = "stock";
    private static final String KEY_ID = "id";
    private static final String KEY_STATUS = "status";
    private static final String KEY_SHOW_TYPE = "show_type";
    private static final String KEY_VALUE = "value";
    private static final String KEY_NOTIFY_TYPE = "notify_type";
    /**
     * Frequency buttons in notify-type order. Index i stands for notify type i + 1, both when
     * checking a button and when saving.
     */
    private static final int[] FREQUENCY_IDS = {R.id.rb_once, R.id.rb_daily, R.id.rb_always};

    private Stock stock;
    /**
     * Null for a new alert, and sent that way in the body.
     */
    private String id;
    private int status;
    private int showType;
    private EditText valueView;
    private RadioGroup frequencyGroup;

    public static void start(Context context, Stock stock, String id, int status, int showType, String value,
                             int notifyType, int[] formShowTypes) {
        Intent intent = new Intent(context, WarningSetActivity.class);
        intent.putExtra(KEY_STOCK, stock);
        intent.putExtra(KEY_ID, id);
        intent.putExtra(KEY_STATUS, status);
        intent.putExtra(KEY_SHOW_TYPE, showType);
        intent.putExtra(KEY_VALUE, value);
        intent.putExtra(KEY_NOTIFY_TYPE, notifyType);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_warning_set;
    }

    @Override
    protected void getBundleData() {
        stock = getIntent().getParcelableExtra(KEY_STOCK);
        id = getIntent().getStringExtra(KEY_ID);
        // Status and type default to 1 when the extra is absent.
        status = getIntent().getIntExtra(KEY_STATUS, 1);
        showType = getIntent().getIntExtra(KEY_SHOW_TYPE, 1);
    }

    @Override
    protected void initBaseView() {
        ((TextView) findViewById(R.id.warning_set_name_tv)).setText(WarningTypeHelper.getName(showType));
        valueView = findViewById(R.id.warning_set_value_et);
        // The value extra is shown as given; a null value leaves the field empty.
        valueView.setText(getIntent().getStringExtra(KEY_VALUE));
        ((TextView) findViewById(R.id.warning_set_unit_tv)).setText(WarningTypeHelper.getUnit(showType));
        findViewById(R.id.warning_set_value_layout).setVisibility(WarningTypeHelper.isForm(showType) ? View.GONE : View.VISIBLE);
        frequencyGroup = findViewById(R.id.warning_set_frequency_rg);
        int notifyType = getIntent().getIntExtra(KEY_NOTIFY_TYPE, 1);
        // Clamps the notify type to 1..3 before picking a button. For example, 2 checks rb_daily,
        // 0 checks rb_once and 7 checks rb_always.
        frequencyGroup.check(FREQUENCY_IDS[Math.max(0, Math.min(2, notifyType - 1))]);
        findViewById(R.id.warning_set_save_btn).setOnClickListener(this::save);
    }

    private void save(View view) {
        ModifyStockRemindRequestBody body = new ModifyStockRemindRequestBody();
        body.setId(id);
        body.setStockCode(stock.getCode());
        body.setStockMarket(stock.getMarket());
        body.setStatus(status);
        // Maps the checked button back to its notify type. With no button checked, no notify type
        // is set on the body.
        for (int i = 0; i < FREQUENCY_IDS.length; i++) {
            if (FREQUENCY_IDS[i] == frequencyGroup.getCheckedRadioButtonId()) {
                body.setNotifyType(i + 1);
            }
        }
        NewsHttpLoader loader = new NewsHttpLoader();
        // Form alerts carry only their type. Condition alerts carry the type and the trimmed text
        // of the value field.
        if (WarningTypeHelper.isForm(showType)) {
            body.setFormShowType(showType);
        } else {
            body.setConditionShowType(showType);
            body.setConditionValue(valueView.getText().toString().trim());
        }
        (WarningTypeHelper.isForm(showType) ? loader.stockFormWarning(body) : loader.stockPriceWarning(body))
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse response) {
                        // On failure the screen stays open and shows the server's message, so the
                        // user can change the alert and save again.
                        if (response.isSuccess()) {
                            Tip.showToastResId(R.string.setting_success_tip);
                            finish();
                        } else {
                            Tip.showShortToast(response.getMsg());
                        }
                    }
                });
    }
}
