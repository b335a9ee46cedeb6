/*
 * Opens the option chain for one stock under Robolectric against a stub server, with RxJava's
 * computation scheduler routed to a TestScheduler. One test walks the whole screen: the maturity
 * picker matches the server's maturities; the default chain shows every strike and is scrolled to
 * the price; the length popup saves a row count and narrows the list; the timed watch leaves the
 * rows in place; a row opens a detail priced like the row; and a maturity the server no longer
 * lists shows the empty view. `idle` runs due work on the clock first and then the main looper, so
 * the results reach the views.
 */
package com.fentalor.stock.module.option;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.TestApp;
import com.fentalor.stock.module.option.fragment.OptionChainListFragment;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.server.StubServer;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.utils.SharedPrefsUtils;
import com.yx.quote.domainmodel.model.Stock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class OptionChainTest {

    private StubServer server;
    /**
     * Timed work, such as the row watch, only runs when `idle` or `advanceTimeBy` moves this
     * scheduler on.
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
     * The clock runs first so scheduled work can post its results, which `TestApp.idle` then
     * delivers on the main looper.
     */
    private void idle() {
        clock.triggerActions();
        TestApp.idle();
    }

    /**
     * Only positions with a bound view holder are read, so rows that are not laid out are skipped
     * and the result can be shorter than the item count.
     */
    private static List<Double> strikes(RecyclerView list) {
        List<Double> strikes = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null) {
                strikes.add(Double.parseDouble(((TextView) holder.itemView.findViewById(R.id.tv_strike)).getText().toString()));
            }
        }
        return strikes;
    }

    @Test
    public void chainPerMaturityLengthPickerTapAndEmptyChain() {
        // The intent carries the stock and turns on the search extra.
        Intent intent = new Intent(BaseApplication.get(), OptionChainActivity.class)
                .putExtra("key_stock", Stock.newStock("us", "AAPL", "Apple Inc."))
                .putExtra("key_show_search", true);
        OptionChainActivity activity = Robolectric.buildActivity(OptionChainActivity.class, intent).setup().get();
        idle();
        OptionChainListFragment calls = null;
        // If more than one list fragment is resumed, the last one wins; if none is, `calls` stays
        // null and the next line fails.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof OptionChainListFragment && fragment.isResumed()) {
                calls = (OptionChainListFragment) fragment;
            }
        }
        RecyclerView list = calls.getView().findViewById(R.id.recycler_view);
        RadioGroup maturities = activity.findViewById(R.id.rg_maturity);
        assertEquals(server.option().maturities.size(), maturities.getChildCount());
        // No chain length: every strike of the nearest maturity (steps of 5 around Apple's 188.9),
        // scrolled to the price
        assertEquals(17, list.getAdapter().getItemCount());
        double price = Double.parseDouble(((TextView) activity.findViewById(R.id.tv_price)).getText().toString());
        List<Double> strikes = strikes(list);
        // The first strike is below the price and the last above it, and the first is above 150,
        // so the strikes are centred on the price.
        assertTrue(strikes.get(0) < price && strikes.get(strikes.size() - 1) > price && strikes.get(0) > 150);

        // The length popup: 6 rows centred on the price
        activity.findViewById(R.id.tv_chain_len).performClick();
        // The popup's list is the first child of the first child of its content view.
        RecyclerView rows = (RecyclerView) ((android.view.ViewGroup) ((android.view.ViewGroup)
                shadowOf(BaseApplication.get()).getLatestPopupWindow().getContentView()).getChildAt(0)).getChildAt(0);
        // The popup is not laid out by a window here, so the list is measured and laid out by
        // hand; without this, it has no child rows to click.
        rows.measure(0, 0);
        rows.layout(0, 0, 200, 400);
        // Child 1 is the row for 6, as the saved preference below shows.
        rows.getChildAt(1).performClick();
        idle();
        // The chosen length is saved under `KEY_CHAIN_LEN`, with 0 as the default when nothing is
        // saved.
        assertEquals(6, SharedPrefsUtils.getTools().getInteger(OptionChainActivity.KEY_CHAIN_LEN, 0));
        assertEquals("Rows: 6", ((TextView) activity.findViewById(R.id.tv_chain_len)).getText().toString());
        strikes = strikes(list);
        assertEquals(6, strikes.size());
        // With six rows, the price still falls between the first and the last strike.
        assertTrue(strikes.get(0) < price && strikes.get(5) > price);
        // The watch of the rows in view updates them in place
        clock.advanceTimeBy(10, java.util.concurrent.TimeUnit.SECONDS);
        TestApp.idle();
        assertEquals(strikes, strikes(list));

        // A tap opens the option's detail
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        row.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(StockDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The option's code starts with the underlying stock's code.
        assertTrue(detail.getStringExtra("KEY_CODE").startsWith("AAPL"));
        // ... quoted as the chain prices it: its name, price and change, and time-sharing
        View page = Robolectric.buildActivity(StockDetailActivity.class, detail).setup().get().getWindow().getDecorView();
        // One second on the clock lets the detail screen's timed quote work run.
        clock.advanceTimeBy(1, java.util.concurrent.TimeUnit.SECONDS);
        TestApp.idle();
        // The title must be the underlying code, two numeric groups and "Call".
        assertTrue(((TextView) page.findViewById(R.id.stock_title_name)).getText().toString().matches("AAPL [-\\d]+ \\d+ Call"));
        String quote = ((TextView) page.findViewById(R.id.stock_title_price)).getText().toString();
        assertTrue(quote, quote.matches("\\d+\\.\\d+ .*%"));
        // The detail price must equal the row's price exactly, with a delta of 0.
        assertEquals(Double.parseDouble(((TextView) row.findViewById(R.id.tv_price)).getText().toString()),
                Double.parseDouble(quote.split(" ")[0]), 0);
        assertEquals("66 points", ((TextView) page.findViewById(R.id.chart_caption)).getText().toString());

        // Another maturity the exchange no longer lists: the empty view
        server.option().maturities.remove(1);
        maturities.getChildAt(1).performClick();
        idle();
        assertEquals(0, list.getAdapter().getItemCount());
        // The fragment's root view is a `StateLayout`, whose empty text view shows when the chain
        // is empty.
        assertEquals(View.VISIBLE, ((com.fentalor.stock.views.state.StateLayout) calls.getView()).getEmptyTextView().getVisibility());
    }
}
