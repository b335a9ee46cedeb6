/*
 * Moves cash between the user's fund accounts. On start it queries the balances. Each answer
 * clears and rebuilds the account list, a from and a to radio button per account, and a text of
 * each account's cash. Submit checks the two picks and the amount, then asks for the transfer; its
 * answer goes through the same handler, so the screen shows the balances it returns. A response
 * that is not a success shows its message and leaves the screen as it was.
 */
package com.fentalor.stock.module.trade;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.trade.api.TradeLoader;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.TitleBar;
import com.google.gson.JsonElement;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.model.http.engine.base.BaseResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Moves cash from one of the user's fund accounts to another; shows each account's cash.
 */
public class FundAllocationActivity extends BaseActivity {

    /**
     * Account ids in the order received; a radio button's id is its account's index here.
     */
    private final List<String> accounts = new ArrayList<>();
    private TextView content;
    private RadioGroup fromGroup;
    private RadioGroup toGroup;

    public static void start(Activity activity, String market) {
        activity.startActivity(new Intent(activity, FundAllocationActivity.class).putExtra("key_market", market));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fund_allocation;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.funds_transfer));
        titleBar.setLeftViewOnClickListener(v -> finish());
        content = findViewById(R.id.tv_page_content);
        fromGroup = findViewById(R.id.rg_from_account);
        toGroup = findViewById(R.id.rg_to_account);
        EditText amount = findViewById(R.id.et_amount);
        findViewById(R.id.btn_page_submit).setOnClickListener(v -> {
            int from = fromGroup.getCheckedRadioButtonId();
            int to = toGroup.getCheckedRadioButtonId();
            // getCheckedRadioButtonId gives -1 when nothing is picked. Both groups give an account
            // the same id, so equal ids mean the same account on both sides.
            if (from < 0 || to < 0 || from == to || TextUtils.isEmpty(amount.getText())) {
                Tip.showToastResId(R.string.order_form_incomplete);
                return;
            }
            double value;
            try {
                // Text that is not a number shows the same toast as a missing field; "12.5" moves
                // 12.5.
                value = Double.parseDouble(amount.getText().toString());
            } catch (NumberFormatException e) {
                Tip.showToastResId(R.string.order_form_incomplete);
                return;
            }
            TradeLoader.get().transferFund(accounts.get(from), accounts.get(to), value)
                    .subscribe(this::onBalances, e -> Tip.showToastResId(R.string.network_error_try_again));
        });
        TradeLoader.get().queryFundBalances().subscribe(this::onBalances, e -> Tip.showToastResId(R.string.network_error_try_again));
    }

    private void onBalances(BaseResponse<JsonElement> response) {
        if (!response.isSuccess()) {
            Tip.showErrorToast(response.getMsg());
            return;
        }
        StringBuilder text = new StringBuilder();
        accounts.clear();
        fromGroup.removeAllViews();
        toGroup.removeAllViews();
        for (JsonElement element : response.getData().getAsJsonArray()) {
            String account = element.getAsJsonObject().get("fundAccount").getAsString();
            // One line per account, as "account  cash HKD" with two decimals; trim later drops the
            // final newline.
            text.append(String.format(Locale.ROOT, "%s  %.2f HKD\n", account, element.getAsJsonObject().get("cash").getAsDouble()));
            addChoice(fromGroup, account);
            addChoice(toGroup, account);
            // Added after both buttons, so addChoice reads the size before this account counts:
            // the first account's buttons get id 0, matching its index.
            accounts.add(account);
        }
        content.setText(text.toString().trim());
    }

    private void addChoice(RadioGroup group, String account) {
        RadioButton button = new RadioButton(this);
        // Ids run 0, 1, 2 and on in both groups, which lets submit use them directly as indexes
        // into accounts.
        button.setId(accounts.size());
        button.setText(account);
        group.addView(button);
    }
}
