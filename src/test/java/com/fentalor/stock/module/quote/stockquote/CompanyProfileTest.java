/*
 * Robolectric tests for the profile tab of the stock detail page, run against a stub server that
 * TestApp starts fresh for each test and stops afterwards. The main test reads the company fields,
 * expands and collapses the concept rows, and follows each link from the page: concept, industry,
 * holders and dividends. It also inspects the screens those links open. The computation scheduler
 * is swapped for a TestScheduler, so timed work runs only when a test advances that clock. The
 * second test checks that a stock with no profile shows the empty view and hides dividends.
 */
package com.fentalor.stock.module.quote.stockquote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.TestApp;
import com.fentalor.stock.module.quote.market.StockRankListActivity;
import com.fentalor.stock.module.quote.stockquote.port.fragment.AProfileFragment;
import com.fentalor.stock.module.quote.view.stockdetail.StockChartView;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.server.StubServer;
import com.fentalor.stock.views.state.StateLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class CompanyProfileTest {

    private StubServer server;
    /**
     * Computation-scheduled work waits here until advanceTimeBy or TestApp.tick(clock) moves it
     * on.
     */
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void setUp() throws Exception {
        server = TestApp.start();
        // Every request for the computation scheduler gets this one clock, so delayed loads on any
        // screen the test opens stay in step with it.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stop(server);
    }

    /**
     * Throws ClassCastException if the view with that id is not a TextView.
     */
    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsCompanyConceptsHoldersAndDividends() {
        // Builds the detail activity for sh/600519 and selects the pager page that holds an
        // AProfileFragment.
        AProfileFragment profile = FinanceTest.open("sh", "600519", AProfileFragment.class);
        View page = profile.getView();
        assertEquals("Kweichow Moutai industry", text(page, R.id.industry_name_tv));
        assertEquals("Kweichow Moutai Co., Ltd.", text(page, R.id.company_name_tv));
        assertEquals("2001-05-27", text(page, R.id.launch_date_tv));

        // Six concepts until expanded, all eight then, six again: no row twice
        ViewGroup concepts = page.findViewById(R.id.conception_layout);
        assertEquals(6, concepts.getChildCount());
        page.findViewById(R.id.conception_more_iv).performClick();
        assertEquals(8, concepts.getChildCount());
        page.findViewById(R.id.conception_more_iv).performClick();
        assertEquals(6, concepts.getChildCount());

        // A concept with a plate opens its detail, quoted from its members; one without opens its
        // rank list, which lists the same members; the industry its plate
        concepts.getChildAt(0).performClick();
        // Each call removes one started intent from the queue, so the next call returns the
        // activity started by the next click.
        Intent plate = shadowOf(profile.getActivity()).getNextStartedActivity();
        assertEquals(StockDetailActivity.class.getName(), plate.getComponent().getClassName());
        // The intent is fed to a real StockDetailActivity, so the test checks what the plate page
        // shows and not only where the click leads.
        StockDetailActivity platePage = Robolectric.buildActivity(StockDetailActivity.class, plate).setup().get();
        // One simulated second lets the delayed quote load fire; idle then runs the main-thread
        // work it posted.
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        TestApp.idle();
        assertEquals("Liquor", text(platePage.getWindow().getDecorView(), R.id.stock_title_name));
        // ... at the change that the profile, opened now, gives it
        View now = FinanceTest.open("sh", "600519", AProfileFragment.class).getView();
        // Child 1 of the first concept row holds that concept's change text.
        TextView change = (TextView) ((ViewGroup) ((ViewGroup) now.findViewById(R.id.conception_layout)).getChildAt(0)).getChildAt(1);
        // The title ends with a space and then the change, so matching the suffix checks that the
        // change is appended last.
        assertTrue(text(platePage.getWindow().getDecorView(), R.id.stock_title_price).endsWith(" " + change.getText()));
        // ... and charted from its level and last close: time-sharing, then the daily K-line
        assertEquals("66 points", text(platePage.getWindow().getDecorView(), R.id.chart_caption));
        // Tab 2 is the daily K-line; idle lets its reload finish before the caption is read.
        platePage.<StockChartView>findViewById(R.id.chart_view).selectTab(2);
        TestApp.idle();
        assertEquals("60 points", text(platePage.getWindow().getDecorView(), R.id.chart_caption));
        concepts.getChildAt(1).performClick();
        Intent rank = shadowOf(profile.getActivity()).getNextStartedActivity();
        assertEquals(StockRankListActivity.class.getName(), rank.getComponent().getClassName());
        assertEquals("Consumer staples", rank.getStringExtra("title"));
        RecyclerView members = Robolectric.buildActivity(StockRankListActivity.class, rank).setup().get().findViewById(R.id.recycler_view);
        // The rank list loads on the computation scheduler, so it stays empty until the clock is
        // ticked.
        TestApp.tick(clock);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < members.getChildCount(); i++) {
            names.add(text(members.getChildAt(i), R.id.tv_name));
        }
        // Only the set of members is checked, not their order, so the names are sorted first.
        Collections.sort(names);
        assertEquals(Arrays.asList("Kweichow Moutai", "Ping An Bank"), names);
        page.findViewById(R.id.view_industry).performClick();
        assertEquals(StockDetailActivity.class.getName(), shadowOf(profile.getActivity()).getNextStartedActivity().getComponent().getClassName());

        // Holders and their pages
        assertEquals("Kweichow Moutai Group(54.07%)", text(page, R.id.top_holder_tv));
        page.findViewById(R.id.view_stock_float_holder).performClick();
        Intent web = shadowOf(profile.getActivity()).getNextStartedActivity();
        // The URL ends with market plus code and tab 2 in its fragment.
        assertTrue(web.getStringExtra(CommonWebViewActivity.KEY_URL).endsWith("/webapp/hz-stock/shareholders.html#/sh600519/2"));

        // Ten of the twelve dividends kept, three shown, then all ten
        RecyclerView dividends = page.findViewById(R.id.dividend_recycler_view);
        // Of the ten dividends kept, only three are shown until "more" is clicked.
        assertEquals(3, dividends.getAdapter().getItemCount());
        page.findViewById(R.id.dividend_more_tv).performClick();
        assertEquals(10, dividends.getAdapter().getItemCount());
        assertEquals("Show less", text(page, R.id.dividend_more_tv));
    }

    @Test
    public void anAShareWithoutProfileShowsTheEmptyViewAndNoDividends() {
        // 300999 is a code for which the stub serves no profile.
        AProfileFragment profile = FinanceTest.open("sz", "300999", AProfileFragment.class);
        StateLayout state = profile.getView().findViewById(R.id.state_share_layout);
        assertEquals(View.VISIBLE, state.getEmptyTextView().getVisibility());
        // The dividend block is removed from the layout, not just left empty.
        assertEquals(View.GONE, profile.getView().findViewById(R.id.dividend_layout).getVisibility());
    }
}
