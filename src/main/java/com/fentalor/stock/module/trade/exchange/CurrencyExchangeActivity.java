/*
 * Shows the user's cash per currency and exchanges an entered amount between HKD and USD. On start
 * it asks TradeLoader for the balances. Each button posts an exchange whose answer has the same
 * {currency: cash} shape, so both kinds of answer go through onBalances, which rewrites the text
 * view. A failed answer keeps the text that was last shown.
 */
package com.fentalor.stock.module.trade.exchange;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.trade.api.TradeLoader;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.TitleBar;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.model.http.engine.base.BaseResponse;

import java.util.Locale;
import java.util.Map;

/**
 * Exchanges cash between HKD and USD at the server's rate; shows the cash in each currency.
 */
public class CurrencyExchangeActivity extends BaseActivity {

    private TextView content;
    private EditText amount;

    /**
     * The market is put under "key_market", the same literal TradeOrderActivity uses for its
     * market key.
     */
    public static void start(Activity activity, String market) {
        activity.startActivity(new Intent(activity, CurrencyExchangeActivity.class).putExtra("key_market", market));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_currency_exchange;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.type_swap));
        titleBar.setLeftViewOnClickListener(v -> finish());
        content = findViewById(R.id.tv_page_content);
        amount = findViewById(R.id.et_amount);
        findViewById(R.id.btn_hkd_to_usd).setOnClickListener(v -> exchange("HKD", "USD"));
        findViewById(R.id.btn_usd_to_hkd).setOnClickListener(v -> exchange("USD", "HKD"));
        // The balances are requested once per initBaseView; until the first answer arrives,
        // content shows whatever the layout gives it.
        TradeLoader.get().queryCurrencyBalances().subscribe(this::onBalances, e -> Tip.showToastResId(R.string.network_error_try_again));
    }

    private void exchange(String from, String to) {
        // Empty and non-numeric text both give the incomplete-form toast; zero and negative values
        // parse and are sent as they are.
        if (TextUtils.isEmpty(amount.getText())) {
            Tip.showToastResId(R.string.order_form_incomplete);
            return;
        }
        double value;
        try {
            value = Double.parseDouble(amount.getText().toString());
        } catch (NumberFormatException e) {
            Tip.showToastResId(R.string.order_form_incomplete);
            return;
        }
        // The button decides the direction: "HKD to USD" posts from "HKD" to "USD" with the parsed
        // amount.
        TradeLoader.get().exchangeCurrency(from, to, value)
                .subscribe(this::onBalances, e -> Tip.showToastResId(R.string.network_error_try_again));
    }

    private void onBalances(BaseResponse<JsonElement> response) {
        // A refused answer shows its message and leaves the previous balances on screen.
        if (!response.isSuccess()) {
            Tip.showErrorToast(response.getMsg());
            return;
        }
        StringBuilder text = new StringBuilder();
        // Example: {"HKD": 1000, "USD": 12.5} becomes "HKD 1000.00\nUSD 12.50", in the order the
        // object's entries come. getAsJsonObject expects the data to be a JSON object.
        JsonObject balances = response.getData().getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : balances.entrySet()) {
            text.append(String.format(Locale.ROOT, "%s %.2f\n", entry.getKey(), entry.getValue().getAsDouble()));
        }
        // trim removes the final newline, and an empty object leaves the view blank.
        content.setText(text.toString().trim());
    }
}
