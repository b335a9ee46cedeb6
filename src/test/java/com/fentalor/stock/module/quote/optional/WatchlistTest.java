/*
 * Tests the watchlist page inside MainActivity, with group 0 set to two stocks and no features on.
 * Rx io runs on the calling thread and computation work runs on the shared clock, which the test
 * moves by hand. findPage digs the showing OptStockFragment out of three fragment levels. Rows are
 * driven through touch, which sends real down and up events: a hold of 0 ms acts as a tap and 700
 * ms opens the row menu. Results are read from the opt-stock manager and from the recorded
 * intents.
 */
package com.fentalor.stock.module.quote.optional;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.server.StubServer;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.FeatureStrategy;
import com.yx.quote.domainmodel.model.Stock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class WatchlistTest {

    private StubServer server;
    /**
     * Shared computation scheduler; its virtual time moves only when the test triggers or advances
     * it.
     */
    private final TestScheduler clock = new TestScheduler();
    private final Stock tencent = Stock.newStock("hk", "00700", "Tencent Holdings");
    private final Stock apple = Stock.newStock("us", "AAPL", "Apple Inc.");

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        BaseApplication.get().setTokenIllegal(false);
        SingleManager.getUserInfo().setToken("");
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        SingleManager.setFeatureStrategy(new FeatureStrategy(Collections::emptyMap));
        SingleManager.getOptStockManager().resetStocks(0, Arrays.asList(tencent, apple));
    }

    @After
    public void tearDown() throws Exception {
        SingleManager.getOptStockManager().stopAllQuote();
        RxJavaPlugins.reset();
        server.shutdown();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends a down event at the row's centre, runs the main looper forward by holdMs, then sends
     * an up event at the same point with the same down time, so the list sees one still gesture.
     * Child left and top are relative to the list, which is the frame that dispatchTouchEvent on
     * the list expects.
     */
    private static void touch(RecyclerView list, int row, long holdMs) {
        View child = list.getChildAt(row);
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(holdMs, java.util.concurrent.TimeUnit.MILLISECONDS);
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static List<String> ids(List<Stock> stocks) {
        List<String> ids = new ArrayList<>();
        for (Stock stock : stocks) {
            ids.add(stock.getId());
        }
        return ids;
    }

    @Test
    public void watchlistShowsLiveQuotesOpensDetailAndRunsTheRowMenu() {
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // triggerActions runs the computation tasks already due at the current virtual time
        // without moving the clock; the following idle lets their main-thread work finish.
        clock.triggerActions();
        idle();
        OptStockFragment page = findPage(host);
        RecyclerView list = page.getView().findViewById(R.id.recycler_view);
        // One tab (All: the market groups are switched off), a row per stock and the search row
        assertEquals(3, list.getAdapter().getItemCount());
        TextView name = list.getChildAt(0).findViewById(R.id.stock_name);
        TextView price = list.getChildAt(0).findViewById(R.id.tv_price);
        assertEquals("Tencent Holdings", name.getText().toString());
        // A price other than "--" shows the row has received a quote.
        assertNotEquals("--", price.getText().toString());

        // Pull to refresh asks again and closes after a second
        page.smartRefreshLayout.autoRefresh(0);
        idle();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(com.scwang.smartrefresh.layout.constant.RefreshState.None, page.smartRefreshLayout.getState());

        // A tap opens the stock detail with the list
        touch(list, 0, 0);
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(StockDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail receives the ids of the whole group in order, not only the tapped stock.
        assertEquals(Arrays.asList("hk00700", "usAAPL"), detail.getStringArrayListExtra("key_stocks"));

        // NO_US_STOCK: a US stock only shows its toast
        SingleManager.setFeatureStrategy(new FeatureStrategy(() -> Map.of("NO_US_STOCK", true)));
        touch(list, 1, 0);
        // Nothing was started, so the queue is empty and getNextStartedActivity returns null.
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals("Market data coming soon", ShadowToast.getTextOfLatestToast());

        // Long press: move to top, then delete after the confirm, then the edit screen
        touch(list, 1, 700);
        // The long press on row 1 shows actionPopup, and menu_top moves usAAPL to the front.
        page.actionPopup.getContentView().findViewById(R.id.menu_top).performClick();
        idle();
        assertEquals(Arrays.asList("usAAPL", "hk00700"), ids(SingleManager.getOptStockManager().getStocks(0)));
        // After the move, row 1 is hk00700, so this long press and confirmed delete remove it and
        // leave usAAPL alone.
        touch(list, 1, 700);
        page.actionPopup.getContentView().findViewById(R.id.menu_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        idle();
        assertEquals(Collections.singletonList("usAAPL"), ids(SingleManager.getOptStockManager().getStocks(0)));
        touch(list, 0, 700);
        page.actionPopup.getContentView().findViewById(R.id.menu_edit).performClick();
        Intent edit = shadowOf(host).getNextStartedActivity();
        assertEquals(OptStockEditActivity.class.getName(), edit.getComponent().getClassName());
        // Row 0 is now usAAPL, and the edit screen receives its id as stock_id.
        assertEquals("usAAPL", edit.getStringExtra("stock_id"));
    }

    /**
     * Searches the tab fragments, then their children, then those children's children for the
     * first OptStockFragment that isShowing, and fails the test if none matches. It is
     * package-private and static, so other tests in the package can call it.
     */
    static OptStockFragment findPage(androidx.fragment.app.FragmentActivity host) {
        for (Fragment tab : host.getSupportFragmentManager().getFragments()) {
            for (Fragment container : tab.getChildFragmentManager().getFragments()) {
                for (Fragment page : container.getChildFragmentManager().getFragments()) {
                    if (page instanceof OptStockFragment && ((OptStockFragment) page).isShowing()) {
                        return (OptStockFragment) page;
                    }
                }
            }
        }
        throw new AssertionError("no watchlist page");
    }
}
