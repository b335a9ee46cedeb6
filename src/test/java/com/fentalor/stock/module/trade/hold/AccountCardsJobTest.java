/*
 * Exercises the trade tab's cards on the main screen: the holdings cards filtered by a kept
 * position choice, today's orders grouped into per-market cards with a filter, folding, cancel and
 * modify, and the asset cards' links. Setup turns on the fund-trade feature, logs the user in and
 * launches the main screen. `openTradeTab` finds the MultiAssetFragment, and each card list is
 * then the `banner` RecyclerView inside that fragment's child fragment tagged "holdings" or
 * "orders". Position choices are made in a popup list opened from the tab's label or a card's edit
 * button.
 */
package com.fentalor.stock.module.trade.hold;

import static com.fentalor.stock.module.trade.TradeTestSupport.ACCOUNT;
import static com.fentalor.stock.module.trade.TradeTestSupport.row;
import static com.fentalor.stock.module.trade.TradeTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.TestApp;
import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.module.trade.TradeTestSupport;
import com.fentalor.stock.server.StubServer;
import com.fentalor.stock.server.TradeArea;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AccountCardsJobTest {

    private StubServer server;
    private MainActivity main;
    private MultiAssetFragment assets;

    @Before
    public void setUp() throws Exception {
        server = TestApp.start();
        // The flag only reaches the app after `refreshConfigs`, which runs before login and launch
        // so the trade tab is built with it on.
        server.config().setFeature("TRADE_FUND", true);
        TestApp.refreshConfigs();
        TradeTestSupport.userWithAccount(server);
        TestApp.login(server, TradeTestSupport.PHONE);
        main = TradeTestSupport.launch(MainActivity.class, null);
        TestApp.idle();
    }

    @After
    public void tearDown() throws Exception {
        TradeTestSupport.closeAll();
        TestApp.stop(server);
    }

    private void openTradeTab() {
        main.findViewById(R.id.radio_trade).performClick();
        TestApp.idle();
        Fragment container = main.getSupportFragmentManager().findFragmentByTag("trade");
        // The trade tab is a container fragment, and its `tab_content` child holds the asset
        // fragment the tests work with.
        assets = (MultiAssetFragment) container.getChildFragmentManager().findFragmentById(R.id.tab_content);
    }

    private RecyclerView list(String tag) {
        // Each card list lives in a child fragment found by tag, and in each one it carries the id
        // `banner`.
        return assets.getChildFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.banner);
    }

    private RecyclerView showOrders() {
        assets.getView().findViewById(R.id.radio_today_orders).performClick();
        TestApp.idle();
        return list("orders");
    }

    private TextView label() {
        return assets.getView().findViewById(R.id.tv_position);
    }

    private void choosePositions(View opener, String title) {
        opener.performClick();
        // The choice list is the first child of the first child of the popup's content, and the
        // title is found there with `row`.
        ViewGroup pop = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        row((RecyclerView) ((ViewGroup) pop.getChildAt(0)).getChildAt(0), title).performClick();
        TestApp.idle();
    }

    @Test
    public void theLabelChoosesWhichPositionsTheCardsListAndTheChoiceIsKept() {
        // 200 shares at a cost of 350 and 5 shares at a cost of 21; the second costs 105 in all.
        server.trade().addHolding(ACCOUNT, "hk", "00700", "Tencent Holdings", 200, 350.0);
        server.trade().addHolding(ACCOUNT, "hk", "02800", "Tracker Fund of Hong Kong", 5, 21.0);
        openTradeTab();
        RecyclerView holdings = list("holdings");

        // 5 x 18.9 is under 100 in market value, though it cost 105
        choosePositions(label(), "Hide positions under 100");
        assertEquals("Hide positions under 100", label().getText().toString());
        // A tip row tells the user that positions were hidden.
        assertEquals(Arrays.asList("Some positions in the market are hidden"), texts(holdings, R.id.item_tv_tip));
        assertTrue(texts(holdings, R.id.tv_holdings).contains("00700 Tencent Holdings x 200"));

        choosePositions(label(), "Hide all positions");
        assertEquals(Arrays.asList("All positions in the market are hidden"), texts(holdings, R.id.item_tv_tip));
        // Every shown holding line has the form "code name x quantity", so no "x" anywhere means
        // none is listed.
        assertTrue(!String.join("", texts(holdings, R.id.tv_holdings)).contains("x"));

        // Kept: the page's next start lists by it; the hidden row's edit button opens the choice
        TradeTestSupport.closeAll();
        main = TradeTestSupport.launch(MainActivity.class, null);
        openTradeTab();
        holdings = list("holdings");
        assertEquals("Hide all positions", label().getText().toString());
        // The tip row's edit button opens the same choice popup as the label does.
        choosePositions(row(holdings, "All positions").findViewById(R.id.item_tv_edit), "Show all positions");
        assertEquals(Arrays.asList(), texts(holdings, R.id.item_tv_tip));
        // Both holdings then appear together in one text, one per line.
        assertTrue(texts(holdings, R.id.tv_holdings).contains("00700 Tencent Holdings x 200\n02800 Tracker Fund of Hong Kong x 5"));

        // Chosen while today's orders show, the holdings list by it when they show again
        showOrders();
        // Chosen from the label while the orders list shows.
        choosePositions(label(), "Hide all positions");
        assets.getView().findViewById(R.id.radio_holdings).performClick();
        TestApp.idle();
        // The holdings list follows the choice when the holdings tab is selected again.
        assertEquals(Arrays.asList("All positions in the market are hidden"), texts(holdings, R.id.item_tv_tip));
    }

    @Test
    public void cardsShowOrdersByFilterFoldAndCancelOrModifyThem() {
        TradeArea trade = server.trade();
        // New orders count as pending; the Tencent order is kept so its status can be read after
        // the cancel.
        TradeArea.Order waiting = trade.addOrder(ACCOUNT, "hk", "00700", 1, 380.0, 100);
        trade.addOrder(ACCOUNT, "hk", "09988", 2, 82.5, 200);
        // Status 0 makes this one the filled order the filter later keeps.
        trade.addOrder(ACCOUNT, "hk", "02800", 1, 18.9, 500).status = 0;
        trade.addOrder(ACCOUNT, "us", "AAPL", 1, 190.5, 10);
        openTradeTab();
        RecyclerView orders = showOrders();

        // A card per market with its orders; A-shares have none, so their card starts folded
        assertEquals(Arrays.asList("HK stocks(3)", "US stocks(1)", "A-shares"), texts(orders, R.id.account_name_tv));
        assertEquals(Arrays.asList(), texts(orders, R.id.tv_tips));
        assertEquals(Arrays.asList("Alibaba Group", "Tencent Holdings", "Tracker Fund of Hong Kong", "Apple Inc."),
                texts(orders, R.id.tv_order_name));
        RadioButton pending = assets.getChildFragmentManager().findFragmentByTag("orders").getView().findViewById(R.id.international_radio);
        // Pending counts all four orders except the one with status 0, giving 3.
        assertEquals("Pending(3)", pending.getText().toString());

        // The filter keeps the filled order only
        assets.getChildFragmentManager().findFragmentByTag("orders").getView().findViewById(R.id.public_radio).performClick();
        TestApp.idle();
        assertEquals(Arrays.asList("Tracker Fund of Hong Kong"), texts(orders, R.id.tv_order_name));
        // Later steps find the pending Tencent and Alibaba rows again, so the filled-only view
        // does not last past this click.
        assets.getChildFragmentManager().findFragmentByTag("orders").getView().findViewById(R.id.sub_mode_layout).performClick();
        TestApp.idle();

        // Folding the HK card hides its orders
        row(orders, "HK stocks(3)").findViewById(R.id.layout_mask_arrow).performClick();
        TestApp.idle();
        assertEquals(Arrays.asList("Apple Inc."), texts(orders, R.id.tv_order_name));
        // The title matched here is a substring, since the count in the card title could differ
        // once folded.
        row(orders, "HK stocks").findViewById(R.id.layout_mask_arrow).performClick();
        TestApp.idle();

        // Cancel: the order leaves Pending
        row(orders, "Tencent Holdings").performClick();
        row(orders, "Tencent Holdings").findViewById(R.id.btn_order_cancel).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        // After the confirm dialog the server marks the order with status 6, and the pending count
        // drops from 3 to 2.
        assertEquals(6, waiting.status);
        assertEquals("Pending(2)", pending.getText().toString());

        // Modify: an emptied quantity is refused with the form's tip; the server takes the new price
        TradeArea.Order alibaba = trade.orders.get(1);
        row(orders, "Alibaba Group").performClick();
        row(orders, "Alibaba Group").findViewById(R.id.btn_order_modify).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_modify_quantity)).setText("");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        // An empty quantity is refused by the form with its tip, and the order stays as it was.
        assertEquals("Fill in every field", ShadowToast.getTextOfLatestToast());
        row(orders, "Alibaba Group").findViewById(R.id.btn_order_modify).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_modify_price)).setText("80.5");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        // The second dialog keeps the quantity and changes only the price, which the server
        // stores.
        assertEquals(80.5, alibaba.price, 0.0001);
    }

    @Test
    public void summaryCardOpensTheFundTabAndAnAccountCardItsPage() {
        server.trade().addHolding(ACCOUNT, "hk", "00700", "Tencent Holdings", 200, 350.0);
        server.trade().addHolding(ACCOUNT, "us", "TSLA", "Tesla Inc.", 10, 255.6);
        server.trade().usdCash.put(ACCOUNT, 1000.0);
        openTradeTab();
        // 100000 HKD cash, 70000 HKD and 2556 USD of holdings, 1000 USD cash: the USD at 7.8
        assertEquals("Total assets 197736.80 HKD", ((TextView) assets.getView().findViewById(R.id.tv_total_asset)).getText().toString());
        RecyclerView holdings = list("holdings");
        assertTrue(texts(holdings, R.id.tv_holdings).contains("00700 Tencent Holdings x 200"));

        // The summary card's info area opens the fund tab through an app deep link instead of an
        // activity class.
        row(holdings, "All assets").findViewById(R.id.v_assets_info).performClick();
        Intent fund = shadowOf(main).getNextStartedActivity();
        assertEquals("fentaLor-goto://main?tag=fund", fund.getDataString());

        // An account card opens AccountActivity with the account id the stub server gave that
        // card.
        row(holdings, "HK stocks").findViewById(R.id.v_assets_info).performClick();
        Intent account = shadowOf(main).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), account.getComponent().getClassName());
        assertEquals(10, account.getIntExtra("key_account_id", 0));
    }
}
