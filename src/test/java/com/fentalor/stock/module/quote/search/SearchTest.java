/*
 * Tests the search screen. This covers its home list (history, popular searches and multi-asset
 * columns from the StubServer), the search that waits for a pause in typing, and the star that
 * adds a stock to the watchlist. It also covers the detail launch and the history kept in
 * SearchHistoryStore. Click throttling is set to zero, and Rx computation work runs on the clock
 * TestScheduler, which settle moves by 500 ms before idling the main looper. Group 0 starts empty,
 * so the star begins in the off state.
 */
package com.fentalor.stock.module.quote.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.server.Envelope;
import com.fentalor.stock.server.StubServer;
import com.fentalor.stock.utils.ClickThrottle;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.FeatureStrategy;
import com.yx.quote.domainmodel.model.Stock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import history.SearchHistoryStore;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private StubServer server;
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // Taps here follow each other faster than the app's one click window
        ClickThrottle.setIntervalMillis(0);
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        SingleManager.setFeatureStrategy(new FeatureStrategy(Collections::emptyMap));
        SingleManager.getOptStockManager().resetStocks(0, new ArrayList<>());
    }

    @After
    public void tearDown() throws Exception {
        // Puts the interval back to 500 ms so the zero setting does not carry into other tests.
        ClickThrottle.setIntervalMillis(500);
        RxJavaPlugins.reset();
        server.shutdown();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the box text directly; text listeners fire at once, with no keyboard events involved.
     */
    private void type(SearchActivity search, String text) {
        ((EditText) search.findViewById(R.id.search_key_et)).setText(text);
    }

    /**
     * Moves the shared clock 500 ms so timed computation tasks due by then run, then idles the
     * main looper so their results reach the views.
     */
    private void settle() {
        clock.advanceTimeBy(500, TimeUnit.MILLISECONDS);
        idle();
    }

    @Test
    public void searchListsMatchesOpensDetailKeepsHistoryAndStarsStocks() {
        Intent intent = new Intent().setClassName("com.fentalor.stock", SearchActivity.class.getName())
                .putExtra("group_id", 0).putExtra("group_name", "All");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        idle();
        RecyclerView home = search.findViewById(R.id.layout_fund);
        // No history and no sections from the server: the placeholder shows
        assertEquals(1, home.getAdapter().getItemCount());
        assertEquals("No search history", ((TextView) home.getChildAt(0).findViewById(R.id.tv_empty)).getText().toString());

        // Typing quickly asks once, after the pause, for the last text
        type(search, "al");
        type(search, "ten");
        // Both texts are set at the same virtual time. After the clock moves there is exactly one
        // result, and it matches the last text, "ten".
        settle();
        RecyclerView results = search.findViewById(R.id.recycler_view);
        assertEquals(1, results.getAdapter().getItemCount());
        assertEquals("Tencent Holdings", ((TextView) results.getChildAt(0).findViewById(R.id.stock_name)).getText().toString());

        // The star adds it to the watchlist and takes it out again
        results.getChildAt(0).findViewById(R.id.iv_favorite).performClick();
        // The check runs before any idle, so the manager is updated during the click; the test
        // then idles before the second tap takes the stock out.
        assertTrue(SingleManager.getOptStockManager().isOptStock(Stock.newStock("hk", "00700")));
        idle();
        results.getChildAt(0).findViewById(R.id.iv_favorite).performClick();
        assertFalse(SingleManager.getOptStockManager().isOptStock(Stock.newStock("hk", "00700")));

        // A tap opens the detail and keeps the stock in the history
        results.getChildAt(0).performClick();
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(StockDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("00700", detail.getStringExtra("KEY_CODE"));
        // The tapped stock is now first in the stored history.
        assertEquals("hk00700", SearchHistoryStore.getInstance().load().get(0).getId());

        // An emptied box shows the history, which can be cleared; no picture import is offered
        type(search, "");
        idle();
        assertEquals(View.VISIBLE, home.getVisibility());
        // With the box empty the clear icon is hidden, and the home list's first row is the
        // history flow, with the stock as its first chip; tv_flow_clear then empties the store.
        assertEquals(View.GONE, search.findViewById(R.id.search_clear_iv).getVisibility());
        View flow = home.getChildAt(0);
        assertEquals("Tencent Holdings", ((TextView) ((android.view.ViewGroup) flow.findViewById(R.id.flow_stocks)).getChildAt(0)).getText().toString());
        flow.findViewById(R.id.tv_flow_clear).performClick();
        idle();
        assertTrue(SearchHistoryStore.getInstance().load().isEmpty());
    }

    @Test
    public void aStockPickerKeepsTheHistoryItLeavesOut() {
        // an index, which a picker of type 1 leaves out of its history
        SearchHistoryStore.getInstance().save(Collections.singletonList(Stock.newStock("hk", "HSI", "Hang Seng Index")));
        // The store is seeded with one index, HSI, before the screen opens, and this picker of
        // type 1 then picks hk00700.
        Intent intent = new Intent().setClassName("com.fentalor.stock", SearchActivity.class.getName())
                .putExtra("key_search_type", 1);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        idle();
        type(search, "ten");
        settle();
        ((RecyclerView) search.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        // The new pick goes to the front and the seeded entry stays behind it, giving [hk00700,
        // hkHSI].
        assertEquals("[hk00700, hkHSI]", SearchHistoryStore.getInstance().load().stream().map(Stock::getId).toList().toString());
    }

    @Test
    public void multiAssetColumnsShowTheirOwnBlocks() {
        // Each column carries one block named after the column, with an empty stock list; clomunId
        // is the key name the server map uses.
        for (String column : new String[]{"ETF", "Bonds"}) {
            server.marketing().multiAssets.add(Envelope.map("clomunId", column, "columnHeading", column,
                    "blocks", List.of(Envelope.map("name", column + " block", "desc", "", "stockIds", List.of()))));
        }
        Intent intent = new Intent().setClassName("com.fentalor.stock", SearchActivity.class.getName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        idle();
        RecyclerView home = search.findViewById(R.id.layout_fund);
        // a title, then the blocks, for each column
        for (int row = 1; row < 4; row += 2) {
            RecyclerView blocks = (RecyclerView) home.getChildAt(row);
            assertEquals(row == 1 ? "ETF block" : "Bonds block",
                    ((TextView) blocks.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        }
    }

    @Test
    public void homeShowsThePopularSearchesFromTheServer() {
        server.marketing().popular.add("hk09988");
        Intent intent = new Intent().setClassName("com.fentalor.stock", SearchActivity.class.getName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        idle();
        RecyclerView home = search.findViewById(R.id.layout_fund);
        // The single popular entry makes one home row: a titled flow of stock chips.
        assertEquals(1, home.getAdapter().getItemCount());
        TextView title = home.getChildAt(0).findViewById(R.id.tv_flow_title);
        assertEquals("Popular searches", title.getText().toString());
        android.view.ViewGroup flow = home.getChildAt(0).findViewById(R.id.flow_stocks);
        flow.getChildAt(0).performClick();
        // The intent is read with no idle, so the chip starts the detail during the click; the
        // intent carries the code 09988.
        assertEquals("09988", shadowOf(search).getNextStartedActivity().getStringExtra("KEY_CODE"));
    }
}
