/*
 * Tests the warrant list page for an HK underlying against the stub server. They cover the first
 * page and summary counts, paging as the list scrolls, polling, the type, issuer, expiry and multi
 * filters, sorting by price, opening the detail from a row, and the empty state. open launches the
 * page through WarrantActivity.launch from a search host and replays the intent it started. idle
 * drains the main work, moves the TestScheduler 200 ms for short-delayed steps, and drains again.
 * Each filter step below builds on the list the step before left.
 */
package com.fentalor.stock.module.quote.warrant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.TestApp;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.quote.warrant.adapter.WarrantAdapter;
import com.fentalor.stock.module.quote.warrant.api.bean.WarrantStock;
import com.fentalor.stock.server.StubServer;
import com.fentalor.stock.views.state.StateLayout;
import com.yx.basic.base.BaseApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class WarrantListTest {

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

    private void idle() {
        // Draining before the clock moves lets work be scheduled first; draining after runs what
        // the timers posted.
        TestApp.idle();
        clock.advanceTimeBy(200, TimeUnit.MILLISECONDS);
        TestApp.idle();
    }

    private WarrantActivity open(String code) {
        WarrantStockSearchActivity host = Robolectric.buildActivity(WarrantStockSearchActivity.class).setup().get();
        // The intent is taken from what launch actually started rather than built by hand, so the
        // test uses whatever extras launch writes.
        WarrantActivity.launch(host, code, "hk", null, 0, 4, false, false);
        Intent intent = shadowOf(host).getNextStartedActivity();
        WarrantActivity activity = Robolectric.buildActivity(WarrantActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Opens the filter under the button, picks the rows, and confirms.
     */
    private void filter(WarrantActivity activity, int button, int... rows) {
        // Rows are child indexes in the popup's ll_items and are clicked in the order given,
        // before the confirm button applies them.
        activity.findViewById(button).performClick();
        idle();
        PopupWindow popup = shadowOf(BaseApplication.get()).getLatestPopupWindow();
        ViewGroup items = popup.getContentView().findViewById(R.id.ll_items);
        for (int row : rows) {
            items.getChildAt(row).performClick();
        }
        popup.getContentView().findViewById(R.id.tv_confirm).performClick();
        idle();
    }

    private static WarrantStock row(RecyclerView list, int position) {
        // getWarrantStock returns null for positions outside the loaded window. The adapter count
        // is the full total, while rows exist only where a page has loaded: 48 items, but only
        // rows 0 to 29 at first.
        return ((WarrantAdapter) list.getAdapter()).getWarrantStock(position);
    }

    @Test
    public void filtersSortPagingPollingAndDetail() {
        WarrantActivity activity = open("00700");
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Tencent's 48 warrants, by volume (the opening sort), the first page of 30 loaded
        assertEquals(48, list.getAdapter().getItemCount());
        assertNotNull(row(list, 29));
        assertNull(row(list, 30));
        // Only the first two rows are compared, enough to show the volume order is descending.
        assertTrue(row(list, 0).volume >= row(list, 1).volume);
        assertEquals("00700.HK", ((TextView) activity.findViewById(R.id.tv_stock_code)).getText().toString());
        assertEquals("Calls 12 · Puts 12 · Bulls 12 · Bears 12",
                ((TextView) activity.findViewById(R.id.layout_warrant_info)).getText().toString());

        // Scrolling near the end of the page moves the window on by 5
        list.scrollBy(0, 2000);
        idle();
        // Position 30 is filled once the window has moved on.
        assertNotNull(row(list, 30));

        // Polling at the server's interval: an issuer's warrants gone show at the next poll
        server.warrant().issuers.remove(2);
        clock.advanceTimeBy(5, TimeUnit.SECONDS);
        TestApp.idle();
        // After the poll the count drops from 48 to 32, so the removed issuer's 16 warrants are
        // gone.
        assertEquals(32, list.getAdapter().getItemCount());

        // Type (calls), issuer (the first) and expiry (under 3 months) filters
        list.scrollToPosition(0);
        filter(activity, R.id.tv_warrant_type, 0);
        // Calls only: 8 of the 32, and a call's name ends in C. The first issuer then leaves 4,
        // and the shortest expiry 1.
        assertEquals(8, list.getAdapter().getItemCount());
        assertTrue(row(list, 0).name.endsWith("C"));
        filter(activity, R.id.tv_issuer, 0);
        assertEquals(4, list.getAdapter().getItemCount());
        filter(activity, R.id.tv_duo_date, 0);
        assertEquals(1, list.getAdapter().getItemCount());
        // Picking the same rows again clears the expiry and issuer filters but keeps calls, so the
        // multi filter below starts from the 8 calls.
        filter(activity, R.id.tv_duo_date, 0);
        filter(activity, R.id.tv_issuer, 0);

        // The multi filter: premium under 10% (the first issuer's calls, not the second's)
        activity.findViewById(R.id.tv_multi_filter).performClick();
        idle();
        View multi = shadowOf(BaseApplication.get()).getLatestPopupWindow().getContentView();
        multi.findViewById(R.id.tv_premium_0).performClick();
        multi.findViewById(R.id.tv_confirm).performClick();
        idle();
        int count = list.getAdapter().getItemCount();
        // The premium filter must leave some calls but not all 8, and every row left must have a
        // premium under 10.
        assertTrue(count > 0 && count < 8);
        for (int i = 0; i < count; i++) {
            assertTrue(row(list, i).premium < 10);
        }

        // The price column sorts descending, then ascending
        ViewGroup titles = activity.findViewById(R.id.title_container);
        // Title child 1 is the price column. The first click sorts descending and the second
        // ascending; only the first and last rows are compared.
        titles.getChildAt(1).performClick();
        idle();
        assertTrue(row(list, 0).now >= row(list, count - 1).now);
        titles.getChildAt(1).performClick();
        idle();
        assertTrue(row(list, 0).now <= row(list, count - 1).now);

        // A row opens the detail with the page's warrants
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(StockDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Each id passed on is "hk" plus the row's code, and the clicked row's index becomes
        // key_position.
        assertEquals("hk" + row(list, 1).code, detail.getStringArrayListExtra("key_stocks").get(1));
        assertEquals(1, detail.getIntExtra("key_position", -1));
    }

    @Test
    public void noWarrantsShowsNotWarrant() {
        WarrantActivity activity = open("02800");
        StateLayout state = activity.findViewById(R.id.state_view);
        // 02800 has no warrants in the stub, so the state layout shows its empty text with the
        // not_warrant string.
        assertEquals(View.VISIBLE, state.getEmptyTextView().getVisibility());
        assertEquals(activity.getString(R.string.not_warrant), state.getEmptyTextView().getText().toString());
    }
}
