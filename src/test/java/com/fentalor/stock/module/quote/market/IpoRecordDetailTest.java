/*
 * Drives the IPO subscription record detail screen in Robolectric against a stub server. setUp
 * registers and logs in an account, gives it a trade password, marks it authenticated and funds it
 * with 20,000 HKD. Each test first creates a record, either through IPOLoader or by editing the
 * stub, and then opens it. openRecord goes through the record list, taps a row and builds the
 * detail screen from the intent the list started, so the detail gets exactly what the list passed.
 * Assertions read both the screens and the stub's stored records and balances, so every step is
 * checked on the server side too.
 */
package com.fentalor.stock.module.quote.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.TestApp;
import com.fentalor.stock.module.quote.api.IPOLoader;
import com.fentalor.stock.server.IpoArea;
import com.fentalor.stock.server.StubServer;
import com.fentalor.stock.server.UserArea;
import com.fentalor.stock.utils.CryptoUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class IpoRecordDetailTest {

    /**
     * Started fresh in setUp and stopped in tearDown, so no records or balances carry over between
     * tests.
     */
    private StubServer server;
    /**
     * Kept so the tests can read this account's records, placements and balances straight from the
     * stub.
     */
    private UserArea.User user;

    @Before
    public void setUp() throws Exception {
        server = TestApp.start();
        user = server.user().register("852", "61234567");
        user.openAccount("F2001");
        // The stub stores the trade password in encrypted form.
        user.tradePwd = CryptoUtil.encrypt("246810");
        TestApp.login(server, "61234567");
        // Set after login, so the authenticated flag is already on before any record screen opens.
        user.authStatus = true;
        // The 20,000 HKD here is the starting balance that the change and withdraw checks count
        // back to.
        server.ipo().deposit(user, IpoArea.HKD, 20000);
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stop(server);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Detail rows are composite views, so the text is read from the gap_value1 child inside the
     * row, not from the row itself.
     */
    private static String gap(Activity activity, int id) {
        return ((TextView) activity.findViewById(id).findViewById(R.id.gap_value1)).getText().toString();
    }

    /**
     * The type extra selects the list: the tests pass 0 for public offer records and 1 for
     * placement records. Row picks the child of list_layout that is clicked.
     */
    private ActivityController<NewStockSubscribeRecordDetailActivity> openRecord(int type, int row) {
        NewStockSubscribeRecordActivity list = Robolectric.buildActivity(NewStockSubscribeRecordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewStockSubscribeRecordActivity.class).putExtra("type", type)).setup().get();
        // Lets the list's load finish before the row is clicked; without it list_layout may still
        // be empty.
        TestApp.idle();
        ((ViewGroup) list.findViewById(R.id.list_layout)).getChildAt(row).performClick();
        ActivityController<NewStockSubscribeRecordDetailActivity> detail =
                Robolectric.buildActivity(NewStockSubscribeRecordDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        TestApp.idle();
        return detail;
    }

    @Test
    public void theRecordIsShownChangedAndWithdrawnAfterAConfirm() {
        Map<String, String> apply = new HashMap<>();
        apply.put("ipoId", "1001");
        apply.put("applyQuantity", "500");
        apply.put("applyType", "1");
        // The application is sent straight through the loader, so a record exists without going
        // through the subscribe screen.
        new IPOLoader().applyIpo(apply).subscribe();
        TestApp.idle();

        ActivityController<NewStockSubscribeRecordDetailActivity> controller = openRecord(0, 0);
        NewStockSubscribeRecordDetailActivity detail = controller.get();
        assertEquals("Fentalor Robotics", text(detail, R.id.stock_name_tv));
        assertEquals("Applied", text(detail, R.id.tv_status_name));
        assertEquals("500 shares", gap(detail, R.id.gap_subscribe_stock_num));
        assertEquals("5,000.00 HKD", text(detail, R.id.subscribe_money_value));
        // The deducted total is 5,050.00: the 5,000.00 for 500 shares plus 50.
        assertEquals("5,050.00 HKD (Deducted)", gap(detail, R.id.gap_subscribe_total_money));

        // Change: the subscribe screen opens on the record; a bigger lot is sent as a change
        detail.findViewById(R.id.tv_subscribe_change).performClick();
        // The change button does not edit the record in place; it starts the subscribe screen with
        // the record in its intent.
        Intent change = shadowOf(detail).getNextStartedActivity();
        NewStockSubscribeActivity modify = Robolectric.buildActivity(NewStockSubscribeActivity.class, change).setup().get();
        TestApp.idle();
        modify.findViewById(R.id.tv_subscribe_money_value).performClick();
        // The lot choices sit in the first child of the latest popup's content view; child 1 is
        // the second lot, 1,000 shares.
        ViewGroup lots = (ViewGroup) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0);
        lots.getChildAt(1).performClick();
        modify.findViewById(R.id.tv_subscribe_now).performClick();
        TestApp.idle();
        assertEquals(1000, server.ipo().records(user).get(0).get("applyQuantity"));
        // The changed application now holds 10,050, so the balance is 20,000 − 10,050 = 9,950.
        assertEquals(20000 - 10050, server.ipo().balance(user, IpoArea.HKD), 0.001);

        // Back on the record it reloads; withdrawing asks first
        controller.pause().stop().restart();
        TestApp.idle();
        assertEquals("1,000 shares", gap(detail, R.id.gap_subscribe_stock_num));
        detail.findViewById(R.id.tv_subscribe_revocation).performClick();
        // Withdrawing goes through a confirm dialog; the stub is untouched until tv_confirm is
        // clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        TestApp.idle();
        // After the withdrawal the stub sets the record's status to 4 and returns the whole
        // 10,050, bringing the balance back to 20,000.
        assertEquals(4, server.ipo().records(user).get(0).get("status"));
        assertEquals(20000, server.ipo().balance(user, IpoArea.HKD), 0.001);
        assertEquals("Withdrawn", ShadowToast.getTextOfLatestToast());
        assertEquals("Withdrawn", text(detail, R.id.tv_status_name));
        // Once withdrawn, the change and withdraw buttons are hidden together.
        assertEquals(View.GONE, detail.findViewById(R.id.ll_subscribe_change_and_revocation).getVisibility());
    }

    @Test
    public void aPlacementAskedToReconfirmOpensTheConfirmScreen() {
        // Placements are paid in USD, so a USD deposit is made on top of the HKD one from setUp.
        server.ipo().deposit(user, IpoArea.USD, 5000);
        new IPOLoader().postEcmApply("3000", "150", "E2001", user.nickname, "3", true, 2).subscribe();
        TestApp.idle();
        // The stub's placement status fields are overwritten directly. Status 13 with ecmStatus 15
        // is the state under which tv_reconfirm is shown.
        server.ipo().placements(user).get(0).put("status", 13);
        server.ipo().placements(user).get(0).put("ecmStatus", 15);

        NewStockSubscribeRecordDetailActivity detail = openRecord(1, 0).get();
        assertEquals("FNTL NASDAQ", text(detail, R.id.stock_code_tv));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_reconfirm).getVisibility());
        detail.findViewById(R.id.tv_reconfirm).performClick();
        Intent confirm = shadowOf(detail).getNextStartedActivity();
        assertEquals(UsSubscribeConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        // The confirm screen gets the placement through the ipoID extra, which here is 2001.
        assertEquals("2001", confirm.getStringExtra("ipoID"));

        // The confirm screen takes a new amount; after the risk confirm, the signature page sends it
        UsSubscribeConfirmActivity page = Robolectric.buildActivity(UsSubscribeConfirmActivity.class, confirm).setup().get();
        TestApp.idle();
        EditText money = page.findViewById(R.id.ecm_sub_money);
        // The amount field starts with the amount already applied, 3000.00.
        assertEquals("3000.00", money.getText().toString());
        money.setText("4000");
        page.findViewById(R.id.tv_subscribe_now).performClick();
        // Submitting opens a dialog first; only its confirm starts the risk warning screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        EcmRiskWarningActivity risk = Robolectric.buildActivity(EcmRiskWarningActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        risk.findViewById(R.id.tv_subscribe_now).performClick();
        // Submitting with no signature and the box unchecked is refused with a toast, and nothing
        // is sent.
        assertEquals("Sign with your name and agree to the statement first", ShadowToast.getTextOfLatestToast());
        ((EditText) risk.findViewById(R.id.mSignatureEt)).setText(user.nickname);
        ((CheckBox) risk.findViewById(R.id.mCheckboxImage)).setChecked(true);
        risk.findViewById(R.id.tv_subscribe_now).performClick();
        TestApp.idle();
        // The new 4,000 buys 200 shares, the same 20 per share as the first 3,000 for 150.
        assertEquals(4000.0, server.ipo().placements(user).get(0).get("applyAmount"));
        assertEquals(200, server.ipo().placements(user).get(0).get("applyQuantity"));
        assertEquals(NewStockSubscribeRecordActivity.class.getName(), shadowOf(risk).getNextStartedActivity().getComponent().getClassName());
        // After sending, the risk screen opens the record list and also sets RESULT_OK for
        // whatever started it.
        assertEquals(Activity.RESULT_OK, shadowOf(risk).getResultCode());
    }
}
