/*
 * Tests the landscape quote page and the multi K-line comparison page against the stub server. The
 * first test opens the portrait detail page and pauses it, then opens the landscape page on the
 * same list and steps to the next stock. Going back must post a StockSwitchEvent on the RxBus,
 * which the portrait page follows once resumed. The second test passes two Stock objects to
 * MultiKlineActivity and checks one row per stock. Timed work runs on a TestScheduler that settle
 * advances.
 */
package com.fentalor.stock.module.quote.stockquote.land;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.TestApp;
import com.fentalor.stock.module.quote.MultiKlineActivity;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.quote.view.stockdetail.StockChartCanvas;
import com.fentalor.stock.server.StubServer;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.SingleManager;
import com.yx.quote.domainmodel.model.Stock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import event.StockSwitchEvent;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class StockQuoteLandTest {

    private StubServer server;
    private final TestScheduler clock = new TestScheduler();
    /**
     * The same id list is given to both pages, so the index in the switch event refers to the same
     * entries on each.
     */
    private final ArrayList<String> ids = new ArrayList<>(Arrays.asList("hk00700", "hk09988"));

    @Before
    public void setUp() throws Exception {
        server = TestApp.start();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stop(server);
    }

    private void settle() {
        for (int i = 0; i < 2; i++) {
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            TestApp.idle();
        }
    }

    @Test
    public void landscapeStepsThroughTheListAndTellsThePortraitPage() {
        ActivityController<StockDetailActivity> portrait = Robolectric.buildActivity(StockDetailActivity.class,
                new Intent(BaseApplication.get(), StockDetailActivity.class)
                        .putStringArrayListExtra("key_stocks", ids).putExtra("key_position", 0)).setup();
        settle();
        // Pausing the portrait page stands for it being covered by the landscape page. It only
        // catches up with the switch when resumed.
        portrait.pause();

        StockQuoteLandActivity land = Robolectric.buildActivity(StockQuoteLandActivity.class,
                new Intent(BaseApplication.get(), StockQuoteLandActivity.class)
                        .putStringArrayListExtra("key_stocks", ids).putExtra("key_position", 0)).setup().get();
        settle();
        TextView title = land.findViewById(R.id.land_title);
        // The landscape title joins name and code with two spaces. Its chart starts on today's
        // time-sharing of 66 points.
        assertEquals("Tencent Holdings  00700.HK", title.getText().toString());
        assertEquals("66 points", ((TextView) land.findViewById(R.id.land_chart).findViewById(R.id.chart_caption)).getText().toString());
        land.findViewById(R.id.land_next).performClick();
        settle();
        assertEquals("Alibaba Group  09988.HK", title.getText().toString());

        List<StockSwitchEvent> events = new ArrayList<>();
        // The subscription must exist before onBackPressed, or the event posted on going back is
        // missed.
        SingleManager.getRxBus().toObservable(StockSwitchEvent.class).subscribe(events::add);
        land.onBackPressed();
        // The event carries the list's first id, hk00700, with index 1, the position the landscape
        // page reached.
        assertEquals("hk00700", events.get(0).getStockId());
        assertEquals(1, events.get(0).getIndex());
        TestApp.idle();

        // After TestApp.idle has delivered the event, resuming and settling the portrait page
        // moves it to index 1, Alibaba.
        portrait.resume();
        settle();
        assertEquals("Alibaba Group", ((TextView) portrait.get().findViewById(R.id.stock_title_name)).getText().toString());
    }

    @Test
    public void multiKlineShowsEachStocksDailyKLine() {
        // Stocks go in as a Parcelable list, built from market, code and name.
        ArrayList<Stock> stocks = new ArrayList<>(Arrays.asList(Stock.newStock("hk", "00700", "Tencent Holdings"),
                Stock.newStock("us", "AAPL", "Apple Inc.")));
        MultiKlineActivity compare = Robolectric.buildActivity(MultiKlineActivity.class,
                new Intent(BaseApplication.get(), MultiKlineActivity.class).putParcelableArrayListExtra("key_stocks", stocks))
                .setup().get();
        TestApp.idle();
        android.view.ViewGroup list = compare.findViewById(R.id.multi_kline_list);
        assertEquals(2, list.getChildCount());
        TextView apple = list.getChildAt(1).findViewById(R.id.multi_kline_title);
        // Each row's title is the name, two spaces, then a signed percentage with two decimals.
        assertTrue(apple.getText().toString().matches("Apple Inc\\.  [+-]\\d+\\.\\d\\d%"));
        // The chart series has 60 points, the same count the daily K-line shows on the quote tab.
        assertEquals(60, ((StockChartCanvas) list.getChildAt(1).findViewById(R.id.multi_kline_chart)).getSeriesSize());
    }
}
