package com.fentalor.stock.module.trade.order;

import static com.fentalor.stock.module.trade.TradeTestSupport.ACCOUNT;
import static com.fentalor.stock.module.trade.TradeTestSupport.row;
import static com.fentalor.stock.module.trade.TradeTestSupport.texts;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fentalor.stock.R;
import com.fentalor.stock.TestApp;
import com.fentalor.stock.module.trade.TradeTestSupport;
import com.fentalor.stock.module.trade.hold.model.HoldCardTypes;
import com.fentalor.stock.server.StubServer;
import com.fentalor.stock.server.TradeArea;
import com.fentalor.stock.server.UserArea;
import com.fentalor.stock.views.YxSlidingTabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class TodayOrderJobTest {

    private StubServer server;
    private UserArea.User user;
    private final TestScheduler clock = new TestScheduler();
    private AllOrderActivity screen;

    @Before
    public void setUp() throws Exception {
        server = TestApp.start();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        user = TradeTestSupport.userWithAccount(server);
        TestApp.login(server, TradeTestSupport.PHONE);
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stop(server);
    }

    private RecyclerView open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllOrderActivity.class)
                .putExtra("key_market", "hk")
                .putIntegerArrayListExtra("key_card_types", new java.util.ArrayList<>(Collections.singletonList(HoldCardTypes.all().appCardType)))
                .putExtra("key_card_type", HoldCardTypes.all().appCardType);
        screen = Robolectric.buildActivity(AllOrderActivity.class, intent).setup().get();
        TestApp.idle();
        return page(0);
    }

    private RecyclerView page(int index) {
        ViewPager pager = screen.findViewById(R.id.view_pager);
        return pager.getChildAt(index).findViewById(R.id.recycler_view);
    }

    private void tick() {
        clock.advanceTimeBy(15, TimeUnit.SECONDS);
        TestApp.idle();
    }

    @Test
    public void ordersOfAMarketSortReloadAndAreCancelledOrModified() {
        TradeArea trade = server.trade();
        TradeArea.Order tencent = trade.addOrder(ACCOUNT, "hk", "00700", 1, 380.0, 100);
        TradeArea.Order alibaba = trade.addOrder(ACCOUNT, "hk", "09988", 2, 82.5, 200);
        trade.addOrder(ACCOUNT, "hk", "02800", 1, 18.9, 500).status = 0;
        RecyclerView list = open();
        assertEquals(Arrays.asList("Alibaba Group", "Tencent Holdings", "Tracker Fund of Hong Kong"), texts(list, R.id.tv_order_name));
        assertEquals("HK(3)", ((YxSlidingTabLayout) screen.findViewById(R.id.tab_layout)).getTitleView(0).getText().toString());

        // Name sort: ascending, then descending; the history stays below
        View sort = ((View) list.getParent().getParent()).findViewById(R.id.layoutName);
        sort.performClick();
        sort.performClick();
        assertEquals(Arrays.asList("Tencent Holdings", "Alibaba Group", "Tracker Fund of Hong Kong"), texts(list, R.id.tv_order_name));

        // Every 15 s while shown the list reloads
        trade.addOrder(ACCOUNT, "hk", "HSI", 1, 17500, 1);
        tick();
        assertEquals(4, texts(list, R.id.tv_order_name).size());

        // Cancel moves the order to the history; modify changes it on the server
        row(list, "Tencent Holdings").performClick();
        row(list, "Tencent Holdings").findViewById(R.id.btn_order_cancel).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertEquals(6, tencent.status);
        assertEquals("Tencent Holdings", texts(list, R.id.tv_order_name).get(3));
        row(list, "Alibaba Group").performClick();
        row(list, "Alibaba Group").findViewById(R.id.btn_order_modify).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_modify_quantity)).setText("300");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertEquals(300, alibaba.quantity);
    }

    @Test
    public void aDormantAccountStopsThePollingAndNoOrderShowsTheEmptyView() {
        RecyclerView list = open();
        View empty = ((View) list.getParent()).findViewById(R.id.tv_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No orders", ((TextView) empty).getText().toString());

        user.accounts.get(0).put("fundAccountStatus", "D");
        tick();
        user.accounts.get(0).put("fundAccountStatus", "N");
        server.trade().addOrder(ACCOUNT, "hk", "00700", 1, 380.0, 100);
        tick();
        tick();
        assertEquals(Collections.emptyList(), texts(list, R.id.tv_order_name));
    }

    @Test
    public void aCancelTheServerRefusesKeepsTheOrderAndShowsWhy() {
        TradeArea.Order tencent = server.trade().addOrder(ACCOUNT, "hk", "00700", 1, 380.0, 100);
        RecyclerView list = open();
        // filled meanwhile, before the list reloads
        tencent.status = 0;
        row(list, "Tencent Holdings").performClick();
        row(list, "Tencent Holdings").findViewById(R.id.btn_order_cancel).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertEquals(0, tencent.status);
        assertEquals("The order cannot be cancelled", ShadowToast.getTextOfLatestToast());
    }
}
