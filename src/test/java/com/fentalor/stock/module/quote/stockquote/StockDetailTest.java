/*
 * Tests the stock detail page opened from a list of ids, each a market prefix followed by a code,
 * together with a start position. They cover the title bar, stepping with the prev and next
 * arrows, the notice bar and network events, recreation, and closing when no id can be shown.
 * setUp starts the stub server, routes computation timers to a TestScheduler, and sets an empty
 * feature strategy so every flag starts off. settle must follow each open or arrow click before
 * the title is read.
 */
package com.fentalor.stock.module.quote.stockquote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.TestApp;
import com.fentalor.stock.server.StubServer;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.FeatureStrategy;
import com.yx.basic.bean.NetStateChangedEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class StockDetailTest {

    private StubServer server;
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void setUp() throws Exception {
        server = TestApp.start();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        // With an empty map every feature flag reads as off; a test that needs NO_US_STOCK
        // replaces this strategy itself.
        SingleManager.setFeatureStrategy(new FeatureStrategy(Collections::emptyMap));
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stop(server);
    }

    /**
     * The page's fragment starts, then its first quote comes.
     */
    private void settle() {
        // Each round advances the clock, then drains. The second round is needed because the quote
        // request is only scheduled once the first round's work has run.
        for (int i = 0; i < 2; i++) {
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            TestApp.idle();
        }
    }

    /**
     * The ids become key_stocks and the position is always 0, so the first id is the one shown.
     */
    private StockDetailActivity open(String... ids) {
        StockDetailActivity activity = Robolectric.buildActivity(StockDetailActivity.class,
                new Intent(BaseApplication.get(), StockDetailActivity.class)
                        .putStringArrayListExtra("key_stocks", new ArrayList<>(Arrays.asList(ids)))
                        .putExtra("key_position", 0)).setup().get();
        settle();
        return activity;
    }

    private static String title(StockDetailActivity activity) {
        return ((TextView) activity.findViewById(R.id.stock_title_name)).getText().toString();
    }

    @Test
    public void detailFromAListShowsTheStockAndStepsThroughTheList() {
        // A notice stored for the stock quote route with openType 1 is what the marquee shows once
        // the page loads.
        server.user().notes.put("fentaLor-goto://stock_quote",
                List.of(Map.of("content", "Markets close early today", "openType", 1)));
        StockDetailActivity activity = open("hk00700", "hk09988", "usAAPL");
        assertEquals("Tencent Holdings", title(activity));
        assertEquals("00700.HK", ((TextView) activity.findViewById(R.id.stock_title_code)).getText().toString());
        // Loose price check: only the leading digit of the stub's Tencent price is fixed.
        assertTrue(((TextView) activity.findViewById(R.id.stock_title_price)).getText().toString().startsWith("3"));
        assertEquals("Markets close early today",
                ((TextView) activity.findViewById(R.id.notification_marquee_tv)).getText().toString());

        View next = activity.findViewById(R.id.stock_title_next);
        next.performClick();
        settle();
        assertEquals("Alibaba Group", title(activity));
        next.performClick();
        settle();
        assertEquals("Apple Inc.", title(activity));
        // Reaching the last stock shows a toast. Next from the last wraps to the first, and prev
        // from the first wraps back to the last.
        assertEquals("This is the last stock", ShadowToast.getTextOfLatestToast());
        next.performClick();
        settle();
        assertEquals("Tencent Holdings", title(activity));
        activity.findViewById(R.id.stock_title_prev).performClick();
        settle();
        assertEquals("Apple Inc.", title(activity));

        // The network drops: the notice bar says so, and shows the notice again when it is back
        SingleManager.getRxBus().post(new NetStateChangedEvent(false));
        // Idling after each post lets the bus subscriber update the marquee; the notice text is
        // restored once the network is back.
        TestApp.idle();
        TextView notice = activity.findViewById(R.id.notification_marquee_tv);
        assertEquals(activity.getString(R.string.network_unavailable), notice.getText().toString());
        SingleManager.getRxBus().post(new NetStateChangedEvent(true));
        TestApp.idle();
        assertEquals("Markets close early today", notice.getText().toString());
    }

    @Test
    public void aRecreatedPageShowsTheStockItShowedBefore() {
        ActivityController<StockDetailActivity> controller = Robolectric.buildActivity(StockDetailActivity.class,
                new Intent(BaseApplication.get(), StockDetailActivity.class)
                        .putStringArrayListExtra("key_stocks", new ArrayList<>(Arrays.asList("hk00700", "hk09988", "hk02800")))
                        .putExtra("key_position", 0)).setup();
        settle();
        controller.get().findViewById(R.id.stock_title_next).performClick();
        settle();
        // After next has moved to index 1, recreate must keep that position. So the page still
        // shows Alibaba, and next goes on to the third id instead of the second.
        controller.recreate();
        settle();
        assertEquals("Alibaba Group", title(controller.get()));
        controller.get().findViewById(R.id.stock_title_next).performClick();
        settle();
        assertEquals("Tracker Fund of Hong Kong", title(controller.get()));
    }

    @Test
    public void aSingleStockHasNoArrows() {
        StockDetailActivity activity = open("hk00700");
        // With one id there is nothing to step to, so the next arrow is GONE rather than disabled.
        assertEquals(View.GONE, activity.findViewById(R.id.stock_title_next).getVisibility());
    }

    @Test
    public void noParsableStockShowsTheToastAndCloses() {
        // "xx123" has no known market and "hk" has no code. With no parsable id left, the page
        // shows the coming-soon toast and finishes.
        StockDetailActivity activity = open("xx123", "hk");
        assertTrue(activity.isFinishing());
        assertEquals("Market data coming soon", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyUsStocksUnderNoUsStockShowTheToastAndClose() {
        // Under NO_US_STOCK, US ids are dropped. An all-US list and the single market/code form
        // both leave nothing to show and close the page.
        SingleManager.setFeatureStrategy(new FeatureStrategy(() -> Map.of("NO_US_STOCK", true)));
        assertTrue(open("usAAPL", "usTSLA").isFinishing());
        assertEquals("Market data coming soon", ShadowToast.getTextOfLatestToast());

        StockDetailActivity single = Robolectric.buildActivity(StockDetailActivity.class,
                new Intent(BaseApplication.get(), StockDetailActivity.class)
                        .putExtra("KEY_MARKET", "us").putExtra("KEY_CODE", "AAPL")).setup().get();
        assertTrue(single.isFinishing());

        // A list keeps its other stocks, at the chosen one's place
        StockDetailActivity mixed = open("usAAPL", "hk09988");
        // The US id at position 0 is dropped and Alibaba takes its place, so position 0 now shows
        // Alibaba.
        assertEquals("Alibaba Group", title(mixed));
    }
}
