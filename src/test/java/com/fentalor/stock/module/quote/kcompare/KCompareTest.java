/*
 * Drives the stock comparison picker under Robolectric against the stub server. The screen opens
 * with one stock already chosen, two more are added through its search box, and the test checks
 * the chart's legend, read from the chart view's content description. It then shows that a fourth
 * pick is refused, that removing a stock redraws the chart without it, and that the rotate button
 * starts the landscape chart. The computation scheduler is swapped for a trampoline, so timed work
 * runs straight away.
 */
package com.fentalor.stock.module.quote.kcompare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.TestApp;
import com.fentalor.stock.module.quote.MultiKlineActivity;
import com.fentalor.stock.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class KCompareTest {

    /**
     * Started fresh for every test in setUp and stopped in tearDown, so no state carries over
     * between tests.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.start();
        // Work scheduled on the computation scheduler now runs at once on the calling thread, so
        // search answers need no clock advance.
        RxJavaPlugins.setComputationSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stop(server);
    }

    /**
     * Types the keyword, lets the answer bind, then clicks the first result, so the wanted stock
     * must come back at the top.
     */
    private static void pick(KCompareSelectActivity page, String keyword) {
        ((EditText) page.findViewById(R.id.search_key_et)).setText(keyword);
        TestApp.idle();
        RecyclerView results = page.findViewById(R.id.rv_stock_search);
        // The activity was only set up, never made visible, so the list gets no layout pass of its
        // own; without this measure and layout getChildAt(0) would return null.
        results.measure(0, 0);
        results.layout(0, 0, 1080, 1920);
        results.getChildAt(0).performClick();
        TestApp.idle();
    }

    @Test
    public void upToThreeStocksAreComparedAndAFourthIsRefused() {
        // The "key_stock_id" extra preselects one stock, so two picks bring the count to three.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KCompareSelectActivity.class).putExtra("key_stock_id", "hk00700");
        KCompareSelectActivity page = Robolectric.buildActivity(KCompareSelectActivity.class, intent).setup().get();
        TestApp.idle();
        pick(page, "AAPL");
        pick(page, "TSLA");
        String legend = page.findViewById(R.id.multi_kline_view).getContentDescription().toString();
        // Legend entries are joined by " | ", so the number of pieces equals the number of charted
        // stocks: one preselected plus two picked makes 3.
        assertEquals(3, legend.split(" \\| ").length);
        assertTrue(legend, legend.contains("Apple Inc.") && legend.contains("Tesla Inc."));

        pick(page, "SPY");
        // The fourth pick only shows a toast; the selected list below still holds 3 entries.
        assertEquals("Compare at most 3 stocks", ShadowToast.getTextOfLatestToast());
        assertEquals(3, ((RecyclerView) page.findViewById(R.id.rv_stock_selected)).getAdapter().getItemCount());

        // A stock taken off: the chart draws only the stocks left
        RecyclerView selected = page.findViewById(R.id.rv_stock_selected);
        selected.measure(0, 0);
        selected.layout(0, 0, 1080, 1920);
        // Child 1 is the second selected entry, the first stock picked by search, and clicking it
        // removes that stock.
        selected.getChildAt(1).performClick();
        TestApp.idle();
        legend = page.findViewById(R.id.multi_kline_view).getContentDescription().toString();
        assertEquals(2, legend.split(" \\| ").length);
        assertTrue(legend, legend.contains("Tesla Inc.") && !legend.contains("Apple Inc."));

        // Only the started intent's target class is checked, not its extras.
        page.findViewById(R.id.iv_to_land).performClick();
        assertEquals(MultiKlineActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
