/*
 * Robolectric tests for price alerts, reached the way a user would: from the detail page's alert
 * button to the alert list, then through the type picker to the set screen. The assertions check
 * both the screens and the stub server's stored alerts, which the tests read directly. Tests
 * register and log in a user, and quote levels granted per market decide whether adding is allowed
 * or the user is first sent to buy quotes. open returns the activity controller so a test can
 * pause and resume the list to make it reload.
 */
package com.fentalor.stock.module.quote.stockquote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.TestApp;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.server.StubServer;
import com.fentalor.stock.views.state.StateLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class PriceAlertTest {

    private StubServer server;
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void setUp() throws Exception {
        server = TestApp.start();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stop(server);
    }

    /**
     * The detail page of the stock, then its alert entry.
     */
    private ActivityController<StockWarningActivity> open(String market, String code) {
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), StockDetailActivity.class)
                .putExtra("KEY_MARKET", market).putExtra("KEY_CODE", code);
        StockDetailActivity page = Robolectric.buildActivity(StockDetailActivity.class, detail).setup().get();
        TestApp.idle();
        // The bottom alert button starts StockWarningActivity; its intent is checked and then used
        // to build the real screen.
        page.findViewById(R.id.stock_bottom_warning).performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(StockWarningActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<StockWarningActivity> controller = Robolectric.buildActivity(StockWarningActivity.class, intent).setup();
        // Runs the list's scheduled load, then lets the main thread deliver it.
        clock.triggerActions();
        TestApp.idle();
        return controller;
    }

    @Test
    public void listAddSwitchEditAndSwipeDeleteAStocksAlerts() {
        // Level 2 for hk allows adding; without it, as in the third test, the page shows the
        // permission tip.
        server.user().register("852", "61234567").quoteLevels.put("hk", 2);
        TestApp.login(server, "61234567");
        ActivityController<StockWarningActivity> controller = open("hk", "00700");
        StockWarningActivity list = controller.get();
        assertEquals("Tencent Holdings", ((TextView) list.findViewById(R.id.stock_name_tv)).getText().toString());
        StateLayout state = list.findViewById(R.id.warning_state_layout);
        assertEquals(View.VISIBLE, state.getEmptyTextView().getVisibility());

        // Add: the type picker, then the set screen for "price rises to" 400, once a day
        list.findViewById(R.id.btn_add_container).performClick();
        Intent typeIntent = shadowOf(list).getNextStartedActivity();
        WaringTypeActivity types = Robolectric.buildActivity(WaringTypeActivity.class, typeIntent).setup().get();
        RecyclerView typeList = types.findViewById(R.id.warning_list_rv);
        // Twelve alert types are offered; row 0 is "Price rises to".
        assertEquals(12, typeList.getAdapter().getItemCount());
        typeList.getChildAt(0).performClick();
        WarningSetActivity set = Robolectric.buildActivity(WarningSetActivity.class, shadowOf(types).getNextStartedActivity()).setup().get();
        ((EditText) set.findViewById(R.id.warning_set_value_et)).setText("400");
        ((RadioGroup) set.findViewById(R.id.warning_set_frequency_rg)).check(R.id.rb_daily);
        set.findViewById(R.id.warning_set_save_btn).performClick();
        TestApp.idle();
        assertTrue(set.isFinishing());
        // This is the stub's own list and map, so later assertions through held see changes such
        // as the new status.
        List<Map<String, Object>> held = server.alert().alerts;
        assertEquals(1, held.size());
        assertEquals("400", held.get(0).get("conditionValue"));
        assertEquals(2, held.get(0).get("notifyType"));

        // Back on the list the alert shows
        controller.pause().resume();
        TestApp.idle();
        RecyclerView rows = list.findViewById(R.id.warning_rv);
        // A layout pass binds the reloaded row, so getChildAt(0) returns a view.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        View row = rows.getChildAt(0);
        assertEquals("Price rises to", ((TextView) row.findViewById(R.id.condition_name_tv)).getText().toString());
        assertEquals("400", ((TextView) row.findViewById(R.id.condition_value_tv)).getText().toString());
        assertEquals("Once a day", ((TextView) row.findViewById(R.id.condition_frequency_tv)).getText().toString());

        // Switch off
        ((Switch) row.findViewById(R.id.condition_switch)).setChecked(false);
        TestApp.idle();
        // Switching off is stored as status 2.
        assertEquals(2, held.get(0).get("status"));

        // Open to edit: the set screen gets the alert's id, status and value
        row.findViewById(R.id.warning_option_content).performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(WarningSetActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(held.get(0).get("id"), edit.getStringExtra("id"));
        // Passes the current status, 2 after the switch above; the default 0 would mean the extra
        // is missing.
        assertEquals(2, edit.getIntExtra("status", 0));

        // Swipe left shows the delete button; delete removes it here and on the server
        swipeLeft(row);
        assertTrue(row.getScrollX() > 0);
        row.findViewById(R.id.condition_delete_tv).performClick();
        TestApp.idle();
        assertEquals(0, rows.getAdapter().getItemCount());
        assertTrue(server.alert().alerts.isEmpty());
        // After a reload the empty state shows again, so the deletion held on the server.
        controller.pause().resume();
        TestApp.idle();
        assertEquals(View.VISIBLE, state.getEmptyTextView().getVisibility());
    }

    @Test
    public void anOptionFromAChainTakesAnAlert() {
        server.user().register("852", "61234567").quoteLevels.put("usoption", 2);
        TestApp.login(server, "61234567");
        // Builds the option code from the root TSLA, the stub's first maturity without its first
        // two characters, and C00250000.
        String code = "TSLA" + String.valueOf(server.option().maturities.get(0)).substring(2) + "C00250000";
        StockWarningActivity list = open("usoption", code).get();
        assertTrue(((TextView) list.findViewById(R.id.stock_name_tv)).getText().toString().startsWith("TSLA 20"));
        list.findViewById(R.id.btn_add_container).performClick();
        WaringTypeActivity types = Robolectric.buildActivity(WaringTypeActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ((RecyclerView) types.findViewById(R.id.warning_list_rv)).getChildAt(0).performClick();
        WarningSetActivity set = Robolectric.buildActivity(WarningSetActivity.class, shadowOf(types).getNextStartedActivity()).setup().get();
        ((EditText) set.findViewById(R.id.warning_set_value_et)).setText("35.5");
        set.findViewById(R.id.warning_set_save_btn).performClick();
        TestApp.idle();
        assertTrue(set.isFinishing());
        // The server records the full option code as the alert's stock code.
        assertEquals(code, server.alert().alerts.get(0).get("stockCode"));
    }

    @Test
    public void withDelayedQuotesAddingAsksToGetQuotesFirst() {
        // No quote level is granted, so quotes are delayed.
        server.user().register("852", "61234567");
        TestApp.login(server, "61234567");
        StockWarningActivity list = open("hk", "00700").get();
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_permission_tip).getVisibility());
        list.findViewById(R.id.btn_add_container).performClick();
        // Confirming the dialog opens the web page for buying hk quotes.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        Intent web = shadowOf(list).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra(CommonWebViewActivity.KEY_URL).endsWith("/transaction/marketing/quotes.html#/index?market=hk"));
    }

    /**
     * All events share down time t; x falls from 900 to 500 in two moves at a fixed y of 30, then
     * lifts at 500.
     */
    private static void swipeLeft(View row) {
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 900, 30, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 700, 30, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 500, 30, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 500, 30, 0));
    }
}
