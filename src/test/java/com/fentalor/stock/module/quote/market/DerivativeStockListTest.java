/*
 * Tests the screen that lists the underlyings of a derivative type and returns the one the user
 * picks. Each test opens the screen with a "DerivativeType" extra and reads rows as name, price
 * and change text. Tapping a filter column re-sorts the list, and tapping a row finishes the
 * screen with the market and symbol as its result. A pick made on the separate search screen is
 * passed on as the result as well. A missing type makes the screen finish at once, and a failed
 * load shows the error state. The computation scheduler is a TestScheduler, so timed work runs
 * only when a test advances the clock.
 */
package com.fentalor.stock.module.quote.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.TestApp;
import com.fentalor.stock.module.quote.warrant.WarrantStockSearchActivity;
import com.fentalor.stock.server.StubServer;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.base.BaseApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class DerivativeStockListTest {

    private StubServer server;
    /**
     * Shared by every test; nothing timed on the computation scheduler runs until advanceTimeBy is
     * called on it.
     */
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
     * visible() attaches the window, so the RecyclerView lays out its rows and they can be read
     * without a manual measure.
     */
    private static DerivativeStockListActivity open(String type) {
        Intent intent = new Intent(BaseApplication.get(), DerivativeStockListActivity.class).putExtra("DerivativeType", type);
        DerivativeStockListActivity screen = Robolectric.buildActivity(DerivativeStockListActivity.class, intent)
                .setup().visible().get();
        TestApp.idle();
        return screen;
    }

    /**
     * Reads only rows that are laid out, joining three texts with spaces, so a row reads like
     * "name 82.500 -0.72%".
     */
    private static List<String> rows(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.stock_name_tv)).getText() + " "
                    + ((TextView) row.findViewById(R.id.price_tv)).getText() + " "
                    + ((TextView) row.findViewById(R.id.roc_tv)).getText());
        }
        return rows;
    }

    /**
     * The column index is a child position inside layout_filter; the tests use 2 for the change
     * column.
     */
    private static void tapColumn(Activity screen, int column) {
        ((ViewGroup) screen.findViewById(R.id.layout_filter)).getChildAt(column).performClick();
        TestApp.idle();
    }

    @Test
    public void listsTheUnderlyingsSortedAsAskedAndReturnsTheTappedOne() {
        // With no column tapped, the list comes sorted by price, highest first.
        DerivativeStockListActivity screen = open("cbbc");
        assertEquals("CBBC underlyings", ((TitleBar) screen.findViewById(R.id.title_bar)).getTitleView().getText().toString());
        // by price, highest first
        assertEquals(Arrays.asList("Hang Seng Index 17500.000 +0.46%", "Tencent Holdings 380.000 +1.28%",
                "Alibaba Group 82.500 -0.72%"), rows(screen));

        // by change, highest first; tapped again, lowest first
        tapColumn(screen, 2);
        assertEquals(Arrays.asList("Tencent Holdings 380.000 +1.28%", "Hang Seng Index 17500.000 +0.46%",
                "Alibaba Group 82.500 -0.72%"), rows(screen));
        // Tapping the same column a second time flips the order to lowest first.
        tapColumn(screen, 2);
        assertEquals(Arrays.asList("Alibaba Group 82.500 -0.72%", "Hang Seng Index 17500.000 +0.46%",
                "Tencent Holdings 380.000 +1.28%"), rows(screen));

        ((RecyclerView) screen.findViewById(R.id.recycler_view)).getChildAt(1).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("hk", shadowOf(screen).getResultIntent().getStringExtra("key_market"));
        assertEquals("HSI", shadowOf(screen).getResultIntent().getStringExtra("key_symbol"));
    }

    @Test
    public void noTypeFinishesAtOnce() {
        // A null extra makes the screen finish during setup, so the helper already returns a
        // finishing activity.
        assertTrue(open(null).isFinishing());
    }

    @Test
    public void theSearchPickIsPassedOnAsTheResult() {
        DerivativeStockListActivity screen = open("warrant");
        screen.findViewById(R.id.warrant_search_tv).performClick();
        // Robolectric records the start but does not launch it, so the test builds the search
        // screen itself from the same intent.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("warrant", started.intent.getStringExtra("DerivativeType"));
        WarrantStockSearchActivity search = Robolectric.buildActivity(WarrantStockSearchActivity.class, started.intent)
                .setup().get();
        TestApp.idle();
        ((EditText) search.findViewById(R.id.search_key_et)).setText("alibaba");
        // Advancing 500 ms runs the search's timed work; the result rows are read only after this.
        clock.advanceTimeBy(500, TimeUnit.MILLISECONDS);
        TestApp.idle();
        ((RecyclerView) search.findViewById(R.id.recycler_view)).getChildAt(0).performClick();

        // Feeds the search screen's result code and intent back into the list screen, which then
        // finishes with the symbol it was given.
        shadowOf(screen).receiveResult(started.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("09988", shadowOf(screen).getResultIntent().getStringExtra("key_symbol"));
    }

    @Test
    public void anErrorWithNoRowsShowsTheErrorView() throws Exception {
        // With the server down before the screen opens, the first load fails and there are no rows
        // to show.
        server.shutdown();
        DerivativeStockListActivity screen = open("cbbc");
        TextView error = null;
        ViewGroup state = screen.findViewById(R.id.state_layout);
        // The last visible child of state_layout is taken as the error view; if none is visible,
        // error stays null.
        for (int i = 0; i < state.getChildCount(); i++) {
            if (state.getChildAt(i).getVisibility() == View.VISIBLE) {
                error = (TextView) state.getChildAt(i);
            }
        }
        assertEquals(screen.getString(R.string.state_error), error.getText().toString());
    }
}
