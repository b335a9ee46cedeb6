/*
 * Checks the order history page of the all-orders screen: paging by pull up, then filters by
 * stock, status and date, and the order detail. `open` starts the screen in history mode for a
 * single HK card and keeps the first ViewPager page, which holds the list and the filter controls.
 * Each filter is a popup opened by `tap`, which first moves both the virtual RxJava clock and the
 * main looper forward. The popup is then driven by `choose` for list filters or `dates` for the
 * date range, and both wait for the list to reload.
 */
package com.fentalor.stock.module.trade.order;

import static com.fentalor.stock.module.trade.TradeTestSupport.ACCOUNT;
import static com.fentalor.stock.module.trade.TradeTestSupport.laidOut;
import static com.fentalor.stock.module.trade.TradeTestSupport.row;
import static com.fentalor.stock.module.trade.TradeTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fentalor.stock.R;
import com.fentalor.stock.TestApp;
import com.fentalor.stock.module.trade.TradeTestSupport;
import com.fentalor.stock.module.trade.hold.model.HoldCardTypes;
import com.fentalor.stock.server.StubServer;
import com.fentalor.stock.server.TradeArea;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class OrderHistoryJobTest {

    private StubServer server;
    /**
     * Stands in for the computation scheduler, so timed steps advance only when `tap` moves it.
     */
    private final TestScheduler clock = new TestScheduler();
    private AllOrderActivity screen;
    private View page;

    @Before
    public void setUp() throws Exception {
        server = TestApp.start();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        TradeTestSupport.userWithAccount(server);
        TestApp.login(server, TradeTestSupport.PHONE);
    }

    @After
    public void tearDown() throws Exception {
        TradeTestSupport.closeAll();
        TestApp.stop(server);
    }

    private RecyclerView open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllOrderActivity.class)
                .putExtra("key_market", "hk")
                .putIntegerArrayListExtra("key_card_types", new ArrayList<>(Collections.singletonList(HoldCardTypes.hk().appCardType)))
                .putExtra("key_card_type", HoldCardTypes.hk().appCardType)
                .putExtra("KEY_IS_HISTORY", true);
        screen = TradeTestSupport.launch(AllOrderActivity.class, intent);
        TestApp.idle();
        // The first page of the ViewPager is the one the filters and list below belong to.
        page = ((ViewPager) screen.findViewById(R.id.view_pager)).getChildAt(0);
        return page.findViewById(R.id.recycler_view);
    }

    private PopupWindow tap(int id) {
        // Both clocks move forward before every tap, so no two taps land on the same virtual
        // instant.
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        page.findViewById(id).performClick();
        TestApp.idle();
        // Every filter control opens a popup, and the newest one is returned for the caller to
        // drive.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void choose(PopupWindow pop, String label) {
        // Picks the labelled row, then confirms; the filter applies only on confirm.
        row(pop.getContentView().findViewById(R.id.rv_filter), label).performClick();
        pop.getContentView().findViewById(R.id.btn_filter_confirm).performClick();
        TestApp.idle();
    }

    /**
     * An empty string leaves that end of the range unset.
     */
    private static void dates(PopupWindow pop, String start, String end) {
        ((EditText) pop.getContentView().findViewById(R.id.et_start_date)).setText(start);
        ((EditText) pop.getContentView().findViewById(R.id.et_end_date)).setText(end);
        pop.getContentView().findViewById(R.id.btn_date_confirm).performClick();
        TestApp.idle();
    }

    private static String daysAgo(int days) {
        // BASIC_ISO_DATE gives dates with no separators, eight digits of year, month and day.
        return LocalDate.now().minusDays(days).format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    private void pullUp(View refresh) {
        long now = SystemClock.uptimeMillis();
        // Down at y 400, move to 250 and up at 100 drag the finger 300 pixels upward, the gesture
        // that loads the next page at the end of the list.
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 400, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 250, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 100, 0));
        TestApp.idle();
    }

    @Test
    public void historyPagesFiltersByStockStatusAndDateAndOpensAnOrder() {
        TradeArea trade = server.trade();
        // 31 filled orders dated today, plus Alibaba 10 days ago and one more 40 days ago.
        for (int i = 0; i < 31; i++) {
            trade.addOrder(ACCOUNT, "hk", "00700", 1, 380.0, 100).status = 0;
        }
        TradeArea.Order alibaba = trade.addOrder(ACCOUNT, "hk", "09988", 2, 82.5, 200);
        alibaba.status = 6;
        alibaba.date = LocalDate.now().minusDays(10).toString();
        trade.addOrder(ACCOUNT, "hk", "00700", 1, 300.0, 100).date = LocalDate.now().minusDays(40).toString();
        RecyclerView list = open();

        // The last 30 days, a page of 30; a pull up at the end loads the rest
        assertEquals(30, texts(list, R.id.tv_order_name).size());
        // The list is laid out to its end before the pull, so the gesture lands at the bottom.
        laidOut(list);
        pullUp(page.findViewById(R.id.refresh_layout));
        // The second page adds the remaining 2 orders, for 32.
        assertEquals(32, texts(list, R.id.tv_order_name).size());

        // The stock picked in the search
        PopupWindow stocks = tap(R.id.stock_layout);
        ((EditText) stocks.getContentView().findViewById(R.id.et_stock_search)).setText("09988");
        TestApp.idle();
        row(stocks.getContentView().findViewById(R.id.rv_stocks), "Alibaba").performClick();
        TestApp.idle();
        assertEquals("09988 Alibaba Group", ((TextView) page.findViewById(R.id.tv_stock)).getText().toString());
        // Only the Alibaba order has code 09988.
        assertEquals(Collections.singletonList("Alibaba Group"), texts(list, R.id.tv_order_name));

        // A history row opens the order's detail
        row(list, "Alibaba Group").performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        // The detail intent carries the server's order id for the row that was tapped.
        assertEquals(alibaba.orderId, detail.getLongExtra("key_order_id", 0));
        TextView content = TradeTestSupport.launch(OrderDetailActivity.class, detail).findViewById(R.id.tv_page_content);
        TestApp.idle();
        assertTrue(content.getText().toString().startsWith("09988 Alibaba Group (HK)"));

        // Status: filled has none of it, all has it again; the checked row's white text is on a fill
        PopupWindow status = tap(R.id.status_layout);
        row(status.getContentView().findViewById(R.id.rv_filter), "Filled").performClick();
        TextView checked = row(status.getContentView().findViewById(R.id.rv_filter), "Filled").findViewById(R.id.text_tv);
        // The checked row's text colour differs from its background fill, so the text stays
        // readable on it.
        assertNotEquals(checked.getCurrentTextColor(), ((GradientDrawable) checked.getBackground().getCurrent()).getColor().getDefaultColor());
        choose(status, "Filled");
        // The Alibaba order has status 6, so the filled filter leaves the list empty.
        assertEquals(Collections.emptyList(), texts(list, R.id.tv_order_name));
        choose(tap(R.id.status_layout), "All");
        // With the stock filter still on, All brings back its single order.
        assertEquals(1, texts(list, R.id.tv_order_name).size());

        // Dates: the last 7 days miss it; one date alone is ignored; over 365 days is refused
        PopupWindow datePop = tap(R.id.tv_date);
        ((RadioGroup) datePop.getContentView().findViewById(R.id.rg_quick_dates)).check(1);
        dates(datePop, "", "");
        // Alibaba is 10 days old, outside 7 days.
        assertEquals(Collections.emptyList(), texts(list, R.id.tv_order_name));
        datePop = tap(R.id.tv_date);
        dates(datePop, daysAgo(20), "");
        // A start date with no end leaves the earlier quick choice and its label in place.
        assertEquals("Last 7 days", ((TextView) page.findViewById(R.id.tv_date)).getText().toString());
        datePop = tap(R.id.tv_date);
        dates(datePop, daysAgo(400), daysAgo(0));
        // 400 days exceeds 365, so the range is refused and the popup stays open for the next
        // entry.
        assertTrue(datePop.isShowing());
        dates(datePop, daysAgo(20), daysAgo(0));
        // 20 days ago to today covers the order from 10 days ago.
        assertEquals(Collections.singletonList("Alibaba Group"), texts(list, R.id.tv_order_name));
    }
}
