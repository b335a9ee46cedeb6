/*
 * Robolectric tests for the broker holding-history screen of a stock. Setup loads the first page
 * of the broker list from the stub server into the BrokerManager singleton before any screen is
 * built. The test then builds EconomicDetailActivity from an intent carrying the stock, a list of
 * brokers and a start index. It checks the header, the chart and list sizes after each step: the
 * touch cross-line, paging by dragging the chart and by scrolling the list, and stepping between
 * brokers.
 */
package com.fentalor.stock.module.quote.stockquote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.TestApp;
import com.fentalor.stock.module.quote.stockquote.api.NewsHttpLoader;
import com.fentalor.stock.module.quote.stockquote.api.response.EconomicBroker;
import com.fentalor.stock.module.quote.view.economic.EconomicView;
import com.fentalor.stock.server.StubServer;
import com.yx.quote.domainmodel.model.Stock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import broker.BrokerManager;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class EconomicDetailTest {

    private StubServer server;
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void setUp() throws Exception {
        server = TestApp.start();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        // Stores the loaded brokers in BrokerManager; the detail screen later shows a broker name
        // for an id passed in the intent.
        new NewsHttpLoader().getBrokerList(0).subscribe(r -> BrokerManager.getInstance().saveBrokerList(r.getData().getBrokerList()));
        // Lets the subscription deliver and save the list before the test body runs.
        TestApp.idle();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stop(server);
    }

    /**
     * Sends one event straight to the view at a fixed y of 100, with down time equal to event time
     * and no meta state.
     */
    private static void touch(View view, int action, float x) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 100, 0));
    }

    @Test
    public void holdingHistoryCrossLineListBrokersAndMorePages() {
        // Two brokers with start index 0, so "previous" has nowhere to go and "next" reaches the
        // second and then the end.
        ArrayList<Parcelable> brokers = new ArrayList<>();
        brokers.add(new EconomicBroker("1011"));
        brokers.add(new EconomicBroker("2233"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EconomicDetailActivity.class)
                .putExtra("key_stock", Stock.newStock("hk", "00700", "Tencent Holdings"))
                .putExtra("KEY_BROKER_INDEX", 0)
                .putParcelableArrayListExtra("KEY_ECONOMIC_LIST", brokers);
        EconomicDetailActivity screen = Robolectric.buildActivity(EconomicDetailActivity.class, intent).setup().get();
        // Runs actions already due on the clock without moving its time forward.
        clock.triggerActions();
        TestApp.idle();
        View root = screen.findViewById(R.id.total_fee_text).getRootView();
        // A real 1080x1920 layout gives the chart a width, which the touch x coordinates below are
        // computed from.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);

        // Here the view tips_text shows the stock code, stock_code_text the broker name and
        // stock_name_text the update date.
        assertEquals("00700.HK", ((TextView) screen.findViewById(R.id.tips_text)).getText().toString());
        assertEquals("Harbour Capital", ((TextView) screen.findViewById(R.id.stock_code_text)).getText().toString());
        assertEquals("Updated 2025-12-12", ((TextView) screen.findViewById(R.id.stock_name_text)).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.available_value_text)).getText().length() > 0);
        EconomicView chart = screen.findViewById(R.id.public_radio);
        RecyclerView holds = screen.findViewById(R.id.subscribe_now_text);
        // The first page holds 20 days, loaded into both the chart and the list.
        assertEquals(20, chart.getData().size());
        assertEquals(20, holds.getAdapter().getItemCount());

        // A touch shows the cross-line panel on that day, lifting the finger hides it
        touch(chart, MotionEvent.ACTION_DOWN, chart.getWidth() - 2);
        TextView panel = screen.findViewById(R.id.international_radio);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(panel.getText().toString().startsWith("20251212"));
        touch(chart, MotionEvent.ACTION_UP, chart.getWidth() - 2);
        assertEquals(View.GONE, panel.getVisibility());

        // Dragging back in time loads the older page
        touch(chart, MotionEvent.ACTION_DOWN, 100);
        touch(chart, MotionEvent.ACTION_MOVE, 600);
        touch(chart, MotionEvent.ACTION_UP, 600);
        TestApp.idle();
        assertEquals(40, chart.getData().size());
        // The list's pull-up loads the last page
        holds.scrollBy(0, 100000);
        TestApp.idle();
        assertEquals(45, holds.getAdapter().getItemCount());

        // Previous is refused at the first broker; next shows the second from its latest page, then stops
        screen.findViewById(R.id.sub_mode_layout).performClick();
        assertEquals("Harbour Capital", ((TextView) screen.findViewById(R.id.stock_code_text)).getText().toString());
        screen.findViewById(R.id.banner).performClick();
        TestApp.idle();
        assertEquals("Peak Brokerage", ((TextView) screen.findViewById(R.id.stock_code_text)).getText().toString());
        // The second broker starts again from its latest page of 20 days.
        assertEquals(20, chart.getData().size());
        screen.findViewById(R.id.banner).performClick();
        assertEquals("Peak Brokerage", ((TextView) screen.findViewById(R.id.stock_code_text)).getText().toString());

        // With more than one page loaded, dragging back to the oldest days loads the next page
        holds.scrollBy(0, 100000);
        TestApp.idle();
        touch(chart, MotionEvent.ACTION_DOWN, 100);
        touch(chart, MotionEvent.ACTION_MOVE, 600);
        TestApp.idle();
        assertEquals(45, chart.getData().size());
    }
}
