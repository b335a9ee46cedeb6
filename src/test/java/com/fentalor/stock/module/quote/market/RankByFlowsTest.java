/*
 * Tests the fund-flow rank fragment inside a bare FragmentActivity against a stub market. show
 * adds the fragment with commitNow and waits for its first load, after which a test reads the
 * RecyclerView, the date view and the sort header from the fragment's view. The southbound test
 * seeds twenty extra HK stocks so the first page of 15 fills and a second page is fetched on
 * scroll. It also checks that resorting and a new date reset the list and that a row opens the
 * stock detail. The fixed screen size keeps the number of laid-out rows the same on every run.
 */
package com.fentalor.stock.module.quote.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.TestApp;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen size decides how many rows are laid out at once, which the paging and click checks
 * depend on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class RankByFlowsTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.start();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stop(server);
    }

    /**
     * commitNow adds the fragment at once, so its view exists when idle lets the first request
     * finish.
     */
    private static RankByFlowsFragment show(String market, boolean north) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The flag picks the direction; the tests pass false for southbound and true for the
        // empty-answer case.
        RankByFlowsFragment page = RankByFlowsFragment.Companion.newInstance(market, north);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        TestApp.idle();
        return page;
    }

    /**
     * Reads only the rows that are laid out. A row with no tv_name, such as the closing row, is
     * read as a TextView itself.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_name);
            names.add(name == null ? ((TextView) list.getChildAt(i)).getText().toString() : name.getText().toString());
        }
        return names;
    }

    @Test
    public void southboundRankPagesByFifteenSortsByColumnPicksADateAndOpensTheDetail() {
        // 20 more HK stocks: H01 rose 1%, H02 2% ... so H20 holds the largest change
        for (int i = 1; i <= 20; i++) {
            // Stock i gets a change of i percent, so H20 has the largest change and comes first.
            server.market().addStock("hk", String.format("H%02d", i), String.format("Stock %02d", i), 10, i, false);
        }
        RankByFlowsFragment page = show("hk", false);
        RecyclerView list = page.getView().findViewById(R.id.recycler_view);
        TextView date = page.getView().findViewById(R.id.international_sub_view);
        String latest = date.getText().toString();
        // The latest date reads as two digits, slash, two digits, then a three-letter word.
        assertTrue(latest, latest.matches("\\d\\d/\\d\\d \\w{3}"));
        // The first page holds 15 rows even though 22 stocks exist.
        assertEquals(15, list.getAdapter().getItemCount());
        assertEquals("Stock 20", names(list).get(0));

        // the bottom asks the next page: the other 7 rows (with Tencent and Alibaba) and the
        // closing row
        list.scrollBy(0, 100000);
        TestApp.idle();
        assertEquals(23, list.getAdapter().getItemCount());
        // a row's detail pages through the 22 stocks, not the closing row
        list.getChildAt(0).performClick();
        List<String> stocks = shadowOf(page.requireActivity()).getNextStartedActivity().getStringArrayListExtra("key_stocks");
        // The stock list passed to the detail has the 22 stocks only; the closing row is not in
        // it.
        assertEquals(22, stocks.size());
        assertTrue(stocks.toString(), stocks.contains("hk09988"));

        // the ratio column sorts again from the first page
        ((ViewGroup) page.getView().findViewById(R.id.container)).getChildAt(2).performClick();
        TestApp.idle();
        assertEquals(15, list.getAdapter().getItemCount());

        // another trade date
        date.performClick();
        View picker = shadowOf(page.requireActivity().getApplication()).getLatestPopupWindow().getContentView();
        ((ViewGroup) ((ViewGroup) picker).getChildAt(0)).getChildAt(3).performClick();
        TestApp.idle();
        assertTrue(!date.getText().toString().equals(latest));

        // The list is scrolled back to the top before clicking so child 0 is the first row, and
        // key_position 0 is checked.
        list.scrollToPosition(0);
        TestApp.idle();
        list.getChildAt(0).performClick();
        Intent detail = shadowOf(page.requireActivity()).getNextStartedActivity();
        assertEquals(StockDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(0, detail.getIntExtra("key_position", -1));
    }

    @Test
    public void anEmptyAnswerShowsItsText() {
        // With north set on hk the stub answers with no rows, so the empty text shows and the
        // adapter holds nothing.
        RankByFlowsFragment page = show("hk", true);
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.subscribe_now_text).getVisibility());
        assertEquals(0, ((RecyclerView) page.getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }
}
