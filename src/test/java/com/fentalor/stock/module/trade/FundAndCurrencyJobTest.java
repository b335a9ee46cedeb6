/*
 * Checks the two cash-moving screens, fund allocation between accounts and HKD-to-USD exchange,
 * against the stub trade server. Setup logs in a user who holds the support class's fund account
 * plus a second account 80012346, so a transfer has somewhere to go. Each test first submits a
 * lone "." and expects the form's fill-in tip, then submits a real amount and reads the resulting
 * balance straight from the server's state.
 */
package com.fentalor.stock.module.trade;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.fentalor.stock.R;
import com.fentalor.stock.TestApp;
import com.fentalor.stock.module.trade.exchange.CurrencyExchangeActivity;
import com.fentalor.stock.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FundAndCurrencyJobTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.start();
        // The second account gives the transfer a target distinct from `ACCOUNT`.
        TradeTestSupport.userWithAccount(server).addAccount("80012346", "M", "701", false);
        TestApp.login(server, TradeTestSupport.PHONE);
    }

    @After
    public void tearDown() throws Exception {
        // Destroying the launched screens before the server stops ends their subscriptions inside
        // this test.
        TradeTestSupport.closeAll();
        TestApp.stop(server);
    }

    /**
     * Types the amount, presses the given submit button and lets the request finish before the
     * caller reads toasts or server state.
     */
    private static void amount(Activity screen, String text, int button) {
        ((EditText) screen.findViewById(R.id.et_amount)).setText(text);
        screen.findViewById(button).performClick();
        TestApp.idle();
    }

    @Test
    public void aTransferMovesTheCashAndALonePointIsRefused() {
        Activity transfer = TradeTestSupport.launch(FundAllocationActivity.class, null);
        ((RadioGroup) transfer.findViewById(R.id.rg_from_account)).check(0);
        ((RadioGroup) transfer.findViewById(R.id.rg_to_account)).check(1);
        // A lone decimal point is not a number and is refused by the form before any request.
        amount(transfer, ".", R.id.btn_page_submit);
        assertEquals("Fill in every field", ShadowToast.getTextOfLatestToast());
        amount(transfer, "500", R.id.btn_page_submit);
        // The target account starts at 100000 and gains the 500 sent, giving 100500.
        assertEquals(100500.0, server.trade().cash.get("80012346"), 0.001);
    }

    @Test
    public void anExchangeMovesTheCashAndALonePointIsRefused() {
        Activity exchange = TradeTestSupport.launch(CurrencyExchangeActivity.class, null);
        // The same lone-point refusal holds on the exchange form.
        amount(exchange, ".", R.id.btn_hkd_to_usd);
        assertEquals("Fill in every field", ShadowToast.getTextOfLatestToast());
        amount(exchange, "780", R.id.btn_hkd_to_usd);
        // 780 HKD at 7.8 HKD per USD buys 100 USD, which is credited to `ACCOUNT`.
        assertEquals(100.0, server.trade().usdCash.get(TradeTestSupport.ACCOUNT), 0.001);
    }
}
