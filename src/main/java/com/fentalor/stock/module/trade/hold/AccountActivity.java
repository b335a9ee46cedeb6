/*
 * Shows one asset card's holdings and today's orders as plain text. The card is chosen by id from
 * AssetAccounts.allAccounts(), which startAccount or open put in the intent under KEY_ACCOUNT_ID;
 * initBaseView resolves the id and falls back to the summary card. Each call to show runs first
 * from initBaseView and again for every pick from the title popup. It sets the title, hands the
 * popup all accounts with the current one, and fetches the assets anew. It keeps only the server
 * card whose appCardType equals the account's card type.
 */
package com.fentalor.stock.module.trade.hold;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.trade.api.TradeLoader;
import com.fentalor.stock.module.trade.api.response.AssetsResponse;
import com.fentalor.stock.module.trade.api.response.TodayOrderListBean;
import com.fentalor.stock.module.trade.hold.model.AssetAccount;
import com.fentalor.stock.module.trade.hold.model.AssetAccounts;
import com.fentalor.stock.module.trade.hold.model.HoldCardTypes;
import com.fentalor.stock.module.trade.views.AssetAccountPopup;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.model.http.engine.base.BaseResponse;

import java.util.Locale;

import observer.ResponseObserver;

/**
 * One asset card's own page: its total, every holding and every order of today; a tap on the title
 * picks another card.
 */
public class AccountActivity extends BaseActivity {

    private static final String KEY_ACCOUNT_ID = "key_account_id";

    public static void startAccount(Activity activity, int accountId) {
        activity.startActivity(new Intent(activity, AccountActivity.class).putExtra(KEY_ACCOUNT_ID, accountId));
    }

    /**
     * The page of the market's card (tab and scrolling as the caller asks: today's orders).
     */
    public static void open(Context context, String market, int tab, boolean scroll) {
        // The id starts as firstAccount (the hk card, id 10). Every account whose card type maps
        // to market overwrites it, so the last match wins. For "us", card type 2 maps to "us" and
        // id becomes 30. The summary card maps to null and never matches.
        int id = AssetAccounts.firstAccount().getId();
        for (AssetAccount account : AssetAccounts.allAccounts()) {
            if (market.equals(HoldCardTypes.marketOf(account.getCardType()))) {
                id = account.getId();
            }
        }
        context.startActivity(new Intent(context, AccountActivity.class).putExtra(KEY_ACCOUNT_ID, id));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_trade_page;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        // No account has id 0, so a missing extra leaves the summary card in place.
        AssetAccount account = AssetAccounts.summaryAccount();
        for (AssetAccount a : AssetAccounts.allAccounts()) {
            if (a.getId() == getIntent().getIntExtra(KEY_ACCOUNT_ID, 0)) {
                account = a;
            }
        }
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setLeftViewOnClickListener(v -> finish());
        // A tap on the title picks another card
        AssetAccountPopup popup = new AssetAccountPopup(this);
        // Each pick runs show again, so the page reloads the assets for the newly chosen card.
        popup.setListener((position, picked) -> show(popup, picked));
        titleBar.setOnClickListener(v -> popup.showAsDropDown(titleBar));
        show(popup, account);
    }

    private void show(AssetAccountPopup popup, AssetAccount account) {
        popup.setAccounts(AssetAccounts.allAccounts(), account);
        ((TitleBar) findViewById(R.id.title_bar)).setTitle(account.getName());
        int cardType = account.getCardType();
        TextView content = findViewById(R.id.tv_page_content);
        TradeLoader.get().queryAssets().subscribe(new ResponseObserver<BaseResponse<AssetsResponse>>() {
            @Override
            public void onNext(BaseResponse<AssetsResponse> response) {
                if (!response.isSuccess()) {
                    content.setText(response.getMsg());
                    return;
                }
                StringBuilder text = new StringBuilder();
                for (AssetsResponse.HoldAssetResp card : response.getData().holdAssetRespVOS) {
                    // The server card is picked by type: the summary account has type 0 and so
                    // shows the server card whose appCardType is 0.
                    if (card.appCardType != cardType) {
                        continue;
                    }
                    // Locale.ROOT keeps a dot as the decimal mark; a total of 1234.5 in HKD reads
                    // "1234.50 HKD".
                    text.append(String.format(Locale.ROOT, "%.2f %s\n", card.totalAsset, card.currency));
                    for (AssetsResponse.HoldInfo hold : card.holdInfos) {
                        text.append(String.format(Locale.ROOT, "%s %s x %d\n", hold.stockCode, hold.stockName, hold.quantity));
                    }
                    for (TodayOrderListBean order : card.todayOrders) {
                        text.append(String.format(Locale.ROOT, "%s %s %s\n", order.stockCode, order.stockName, order.statusText()));
                    }
                }
                // trim drops the last newline; if no server card matched, the page is left empty.
                content.setText(text.toString().trim());
            }
        });
    }
}
