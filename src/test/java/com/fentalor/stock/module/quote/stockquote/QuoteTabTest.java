/*
 * Robolectric tests that open the stock detail page for one market and code against a stub server,
 * then check the quote tab. They cover the data grid, the chart caption and side panel as the
 * chart tab changes, the broker holding row and the tick "More" link. setUp starts the server and
 * routes RxJava's computation scheduler to a TestScheduler, so timed work runs only when a test
 * moves the clock. open builds the page and settles it. cells and value find grid rows by walking
 * the view tree for detail_title views, and textStarting finds a TextView by its leading text.
 */
package com.fentalor.stock.module.quote.stockquote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.TestApp;
import com.fentalor.stock.module.quote.stockquote.api.response.EconomicBroker;
import com.fentalor.stock.module.quote.view.stockdetail.StockChartView;
import com.fentalor.stock.module.user.LoginActivity;
import com.fentalor.stock.server.StubServer;
import com.fentalor.stock.utils.MarketUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.FeatureStrategy;

import broker.BrokerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class QuoteTabTest {

    private StubServer server;
    /**
     * Test clock that stands in for every computation scheduler; periodic refreshes never fire
     * unless advanceTimeBy is called.
     */
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void setUp() throws Exception {
        server = TestApp.start();
        // The handler returns the same TestScheduler for any scheduler asked for, including ones
        // created after this point, so the page's timers all share this clock.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stop(server);
    }

    /**
     * setup drives the activity through its lifecycle with the market and code extras. The clock
     * then moves one second so delayed loads fire, and TestApp.idle runs what they post; idling
     * first would leave the timed loads still pending.
     */
    private StockDetailActivity open(String market, String code) {
        StockDetailActivity activity = Robolectric.buildActivity(StockDetailActivity.class,
                new Intent(BaseApplication.get(), StockDetailActivity.class)
                        .putExtra("KEY_MARKET", market).putExtra("KEY_CODE", code)).setup().get();
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        TestApp.idle();
        return activity;
    }

    /**
     * Depth-first walk that adds the parent of every detail_title view, giving one cell per title
     * in layout order. It keeps descending after a match, so titles nested inside a cell would add
     * cells too.
     */
    private static void cells(View view, List<View> out) {
        if (view.getId() == R.id.detail_title) {
            out.add((View) view.getParent());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                cells(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static List<View> cells(View grid) {
        List<View> out = new ArrayList<>();
        cells(grid, out);
        return out;
    }

    /**
     * The value a grid shows beside the title.
     */
    private static TextView value(View grid, String title) {
        // Titles are matched exactly and case-sensitively, and the first match wins. The value
        // view is looked up inside the same cell as its title.
        for (View cell : cells(grid)) {
            if (title.equals(((TextView) cell.findViewById(R.id.detail_title)).getText().toString())) {
                return cell.findViewById(R.id.detail_value);
            }
        }
        // Failing here names the missing title, instead of a NullPointerException further down.
        throw new AssertionError("no row " + title);
    }

    @Test
    public void quoteTabShowsTheGridChartsAndPanelOfAStock() {
        StockDetailActivity activity = open("hk", "00700");
        View grid = activity.findViewById(R.id.international_sub_view);
        // The HK stock's grid has 24 title rows in the stub data.
        assertEquals(24, cells(grid).size());
        TextView open = value(grid, "Open");
        assertEquals("375.20", open.getText().toString());
        // Colors are compared against what MarketUtils.getPriceColor returns for 0 and 1 rather
        // than literal colors, so the test follows the app's color scheme.
        assertEquals(MarketUtils.getPriceColor(0), open.getCurrentTextColor());
        assertEquals(MarketUtils.getPriceColor(1), value(grid, "High").getCurrentTextColor());
        assertEquals("9.50B", value(grid, "Total Shares").getText().toString());
        // Only checks that the P/E is not the "--" placeholder; any computed value passes.
        assertNotEquals("--", value(grid, "P/E (TTM)").getText().toString());

        // Time-sharing of today, then the daily K-line; the panel's rows follow the chart type
        StockChartView chart = activity.findViewById(R.id.chart_view);
        // The caption reports the chart's point count. Today's time-sharing has 66 points, and its
        // panel has 6 rows.
        TextView points = activity.findViewById(R.id.chart_caption);
        assertEquals("66 points", points.getText().toString());
        View panel = activity.findViewById(R.id.chart_panel);
        assertEquals(6, cells(panel).size());
        assertEquals("100", value(panel, "Lot Size").getText().toString());
        // After selecting tab 2 (the daily K-line), idle must run before the caption and panel
        // change. The series then has 60 points and the panel 14 rows, including Dividend.
        chart.selectTab(2);
        TestApp.idle();
        assertEquals("60 points", points.getText().toString());
        assertEquals(14, cells(panel).size());
        assertEquals("3.400", value(panel, "Dividend").getText().toString());
        // Tab 1 gives yet another series, 330 points with a 7-row panel, which shows the panel
        // rebuilds for each chart type.
        chart.selectTab(1);
        TestApp.idle();
        assertEquals("330 points", points.getText().toString());
        assertEquals(7, cells(panel).size());

        // Scrolled down the page, a pull no longer refreshes it
        activity.findViewById(R.id.total_fee_text).scrollTo(0, 300);
        // autoRefresh reports false when it does not start a refresh, which is how the scrolled
        // state is checked without simulating a drag.
        assertFalse(((SmartRefreshLayout) activity.findViewById(R.id.stock_detail_refresh)).autoRefresh(0));
    }

    @Test
    public void gridRowsFollowTheKindOfSecurity() {
        View warrant = open("hk", "17999").findViewById(R.id.international_sub_view);
        // A warrant gets 20 rows, including strike, entitlement ratio, maturity and moneyness.
        // Only the "Out " prefix of moneyness is checked, so the amount after it can vary.
        assertEquals(20, cells(warrant).size());
        assertEquals("400.00", value(warrant, "Strike").getText().toString());
        assertEquals("10.00", value(warrant, "Ent. Ratio").getText().toString());
        assertEquals("2027-06-28", value(warrant, "Maturity").getText().toString());
        assertTrue(value(warrant, "In/Out of Money").getText().toString().startsWith("Out "));

        // Option ids put expiry, call or put, and strike into the code; the grid must show Call,
        // multiplier 100 and strike 190.00.
        View option = open("usoption", "AAPL270618C190").findViewById(R.id.international_sub_view);
        assertEquals("Call", value(option, "Type").getText().toString());
        assertEquals("100", value(option, "Multiplier").getText().toString());
        assertEquals("190.00", value(option, "Strike").getText().toString());

        StockDetailActivity hsi = open("hk", "HSI");
        View index = hsi.findViewById(R.id.international_sub_view);
        // An index gets 12 rows. Its rising, falling and unchanged counts are summed because only
        // the total, 2 members in the stub, is fixed.
        assertEquals(12, cells(index).size());
        int members = Integer.parseInt(value(index, "Rising").getText().toString())
                + Integer.parseInt(value(index, "Falling").getText().toString())
                + Integer.parseInt(value(index, "Unchanged").getText().toString());
        assertEquals(2, members);
        // a lettered id's time-sharing comes under the id it was asked by
        assertEquals("66 points", ((TextView) hsi.findViewById(R.id.chart_caption)).getText().toString());
    }

    /**
     * Pre-order search that returns the first TextView whose text starts with the prefix, or null
     * when none does. A ViewGroup is only searched through its children.
     */
    private static TextView textStarting(View view, String start) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(start)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = textStarting(((ViewGroup) view).getChildAt(i), start);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void brokerHoldingRowOpensTheBrokersHoldingDetail() {
        // The feature flag and broker list must be in place before open, so the page builds the
        // broker holding row with names for codes 1011 and 2233.
        SingleManager.setFeatureStrategy(new FeatureStrategy(() -> Map.of("STOCK_BROKER_HOLD", true)));
        BrokerManager.getInstance().saveBrokerList(List.of(Map.of("brokerCode", "1011", "brokerName", "Alpha Securities"),
                Map.of("brokerCode", "2233", "brokerName", "Beta Brokerage")));
        StockDetailActivity activity = open("hk", "00700");
        TextView beta = textStarting(activity.getWindow().getDecorView(), "Beta Brokerage");
        // The expected row text is the broker name, two spaces, then a percentage with two
        // decimals.
        assertTrue(beta.getText().toString().matches("Beta Brokerage  \\d+\\.\\d\\d%"));
        beta.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(EconomicDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Clicking the second broker passes its index, 1, together with the whole broker list.
        // Entry 1 of that list must be the broker that was clicked.
        assertEquals(1, detail.getIntExtra("KEY_BROKER_INDEX", -1));
        assertEquals("2233", ((EconomicBroker) detail.getParcelableArrayListExtra("KEY_ECONOMIC_LIST").get(1)).brokerCode);
    }

    @Test
    public void tickMoreLinkAsksALoggedOutUserToLogIn() {
        // No user is logged in. So "More" opens a dialog, and its confirm button must start
        // LoginActivity.
        StockDetailActivity activity = open("hk", "00700");
        TextView more = activity.findViewById(R.id.text_tick_record_more);
        assertEquals("More", more.getText().toString());
        more.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
