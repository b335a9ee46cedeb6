/*
 * Takes the new stock subscribe screen in Robolectric through financed and cash public offers, a
 * US placement, an expired offer and the cash field's input limits, all against a stub server.
 * setUp registers, opens and logs in one account with a trade password, and each test funds it as
 * it needs. openOffer opens the new stock centre, taps a row and builds the subscribe screen from
 * the intent it started, so row 0 is the HK public offer and row 2 the US placement. Each step is
 * checked on the screen and in the stub's records and balances, including the watchlist and the
 * page that opens after a success.
 */
package com.fentalor.stock.module.quote.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.TestApp;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.server.IpoArea;
import com.fentalor.stock.server.StubServer;
import com.fentalor.stock.utils.CryptoUtil;
import com.fentalor.stock.views.AuthInputView;
import com.yx.basic.common.SingleManager;
import com.yx.quote.domainmodel.model.Stock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class IpoSubscribeTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.start();
        // Registers the account by area code and number and opens the account in one chain. The
        // trade password is then set on the same stored user.
        server.user().register("852", "61234567").openAccount("F2001");
        server.user().user("61234567").tradePwd = CryptoUtil.encrypt("246810");
        TestApp.login(server, "61234567");
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stop(server);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Package-private and static, so other tests in this package can reuse it. The row index picks
     * the offer in the centre's list.
     */
    static NewStockSubscribeActivity openOffer(int row) {
        NewStockCenterActivity center = Robolectric.buildActivity(NewStockCenterActivity.class).setup().get();
        // Lets the centre's list load before a row is clicked.
        TestApp.idle();
        ((ViewGroup) center.findViewById(R.id.list_layout)).getChildAt(row).performClick();
        Intent intent = shadowOf(center).getNextStartedActivity();
        NewStockSubscribeActivity page = Robolectric.buildActivity(NewStockSubscribeActivity.class, intent).setup().get();
        TestApp.idle();
        return page;
    }

    @Test
    public void aFinancedPublicOfferIsAppliedAfterTheTradePasswordAndJoinsTheWatchlist() {
        // 5,000 HKD is enough for the first lot but not for the second without financing.
        server.ipo().deposit(server.user().user("61234567"), IpoArea.HKD, 5000);
        NewStockSubscribeActivity page = openOffer(0);
        assertEquals("Fentalor Robotics", text(page, R.id.stock_name_tv));
        // The first lot is preselected: 500 shares at 5,000.00, total 5,050.00.
        assertEquals("(500 shares) 5000.00 HKD", text(page, R.id.tv_subscribe_money_value));
        assertEquals("Total 5,050.00 HKD", text(page, R.id.tv_1));

        // The second lot, then financing: cash under the least or over the balance is refused
        page.findViewById(R.id.tv_subscribe_money_value).performClick();
        ViewGroup lots = (ViewGroup) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0);
        // Picking child 1 of the popup list moves to the second lot, 1,000 shares for 10,000.00.
        lots.getChildAt(1).performClick();
        assertEquals("(1000 shares) 10000.00 HKD", text(page, R.id.tv_subscribe_money_value));
        // Choosing financing shows et_crash_use, the cash put in by the account itself. The tip
        // and the submit button track that field on every change.
        page.findViewById(R.id.mFinanceRb).performClick();
        EditText cash = page.findViewById(R.id.et_crash_use);
        View submit = page.findViewById(R.id.tv_subscribe_now);
        cash.setText("500");
        // For the 10,000 lot the cash may not be under 1,000.00. 500 is refused and submit stays
        // disabled.
        assertEquals("Enter at least 1000.00 HKD", text(page, R.id.mTipsCrashNotEnoughTv));
        assertFalse(submit.isEnabled());
        cash.setText("6000");
        // 6,000 is over the 5,000 deposited, so this is refused too.
        assertEquals("More than the cash available", text(page, R.id.mTipsCrashNotEnoughTv));
        assertFalse(submit.isEnabled());
        cash.setText("2000");
        assertEquals(View.GONE, page.findViewById(R.id.tips_layout).getVisibility());
        // With 2,000 cash on the 10,000 lot the financed amount shown is 8100.00.
        assertEquals("8100.00", text(page, R.id.mFinanceAmountValueTv));
        assertTrue(submit.isEnabled());

        // The agreement box is required
        ((android.widget.CheckBox) page.findViewById(R.id.checkbox_agreement)).setChecked(false);
        submit.performClick();
        // With the agreement unchecked the click only raises a toast, and the stub holds no
        // record.
        assertEquals("Read and agree to the subscription statement first", ShadowToast.getTextOfLatestToast());
        assertTrue(server.ipo().records(server.user().user("61234567")).isEmpty());

        // The server asks for the trade password first; the application goes through after it
        ((android.widget.CheckBox) page.findViewById(R.id.checkbox_agreement)).setChecked(true);
        submit.performClick();
        TestApp.idle();
        // The first submit gets an answer asking for the trade password, and it is entered in this
        // dialog. The application reaches the stub only after tv_confirm.
        Dialog password = ShadowDialog.getLatestDialog();
        ((AuthInputView) password.findViewById(R.id.password_et)).getEditText().setText("246810");
        password.findViewById(R.id.tv_confirm).performClick();
        TestApp.idle();

        Map<String, Object> record = server.ipo().records(server.user().user("61234567")).get(0);
        assertEquals(1000, record.get("applyQuantity"));
        // The record keeps the same 8100.0 financing that the screen showed.
        assertEquals(8100.0, record.get("financingBalance"));
        Intent web = shadowOf(page).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra(CommonWebViewActivity.KEY_URL).contains("subscription-record"));
        assertEquals("Subscription submitted\nAdded to your watchlist", ShadowToast.getTextOfLatestToast());
        // A successful application also adds the offer's stock, hk 02599, to the watchlist, and
        // the screen finishes after opening the record web page.
        assertTrue(SingleManager.getOptStockManager().isOptStock(Stock.newStock("hk", "02599")));
        assertTrue(page.isFinishing());
    }

    @Test
    public void aCashApplicationOverTheBalanceShowsTheShortfall() {
        // With authStatus on, the cash submit needs no password, so the answer about the balance
        // comes back at once.
        server.user().user("61234567").authStatus = true;
        server.ipo().deposit(server.user().user("61234567"), IpoArea.HKD, 1000);
        NewStockSubscribeActivity page = openOffer(0);
        page.findViewById(R.id.tv_subscribe_now).performClick();
        TestApp.idle();
        Dialog shortfall = ShadowDialog.getLatestDialog();
        // 1,000 deposited against a 5,050 total leaves a shortfall of 4050.00, shown in the
        // dialog.
        assertEquals("4050.00 HKD", ((TextView) shortfall.findViewById(R.id.gap_margin_money).findViewById(R.id.gap_value1)).getText().toString());
        shortfall.findViewById(R.id.confirm_btn).performClick();
        // The dialog's button opens a deposit web page instead of applying, so no record is made.
        assertTrue(shadowOf(page).getNextStartedActivity().getStringExtra(CommonWebViewActivity.KEY_URL).contains("deposit"));
        assertTrue(server.ipo().records(server.user().user("61234567")).isEmpty());
    }

    @Test
    public void aUsPlacementIsConfirmedForItsRiskAndOpensThePlacementRecords() {
        server.ipo().deposit(server.user().user("61234567"), IpoArea.USD, 5000);
        NewStockSubscribeActivity page = openOffer(2);
        EditText money = page.findViewById(R.id.ecm_sub_money);
        // Placements are entered by amount, and the quantity follows: 3,000 gives 150 shares, and
        // the total with 10 added is 3,010.00.
        money.setText("3000");
        assertEquals("150", text(page, R.id.ecm_quantity));
        assertEquals("Total 3,010.00 USD", text(page, R.id.tv_1));
        page.findViewById(R.id.tv_subscribe_now).performClick();
        // A placement shows a confirm dialog before the trade password dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        TestApp.idle();
        Dialog password = ShadowDialog.getLatestDialog();
        ((AuthInputView) password.findViewById(R.id.password_et)).getEditText().setText("246810");
        password.findViewById(R.id.tv_confirm).performClick();
        TestApp.idle();

        Map<String, Object> placement = server.ipo().placements(server.user().user("61234567")).get(0);
        assertEquals(150, placement.get("applyQuantity"));
        // 5,000 − 3,010 leaves 1,990 USD.
        assertEquals(1990.0, server.ipo().balance(server.user().user("61234567"), IpoArea.USD), 0.001);
        Intent records = shadowOf(page).getNextStartedActivity();
        assertEquals(NewStockSubscribeRecordActivity.class.getName(), records.getComponent().getClassName());
        // Type 1 opens the record list on placements.
        assertEquals(1, records.getIntExtra("type", 0));
        assertTrue(page.isFinishing());
    }

    @Test
    public void anOfferPastItsEndClosesTheScreen() {
        // Moving the offer's end time to a second in the past makes the screen finish as soon as
        // it opens.
        server.ipo().offers.get("1001").endMillis = System.currentTimeMillis() - 1000;
        assertTrue(openOffer(0).isFinishing());
    }

    @Test
    public void theCashTakesAtMostNineDigitsAndTwoDecimals() {
        server.ipo().deposit(server.user().user("61234567"), IpoArea.HKD, 5000);
        NewStockSubscribeActivity page = openOffer(0);
        page.findViewById(R.id.mFinanceRb).performClick();
        EditText cash = page.findViewById(R.id.et_crash_use);
        // Appending through the Editable goes through the field's input filters, as typing does;
        // setText is used only to clear it.
        for (char key : "1234567890".toCharArray()) {
            cash.getText().append(key);
        }
        // The tenth digit is dropped, so the whole part holds at most nine digits.
        assertEquals("123456789", cash.getText().toString());
        cash.setText("");
        for (char key : ".125".toCharArray()) {
            cash.getText().append(key);
        }
        // A leading point gets a 0 in front, and the third decimal is dropped.
        assertEquals("0.12", cash.getText().toString());
    }
}
