/*
 * Tests the derivative market pages hosted in the main screen's markets tab. Each test opens the
 * tab, switches to the CBBC page and reads its sections through the text and fragment helpers
 * shared with HKMarketTest. Picking an underlying goes through the picker screen, whose result the
 * test feeds back by hand. A TestScheduler clock drives the page's 5-second poll, so the test
 * decides when each poll fires. The tests cover the CBBC and warrant pages, polling that stops
 * after an unsuccessful answer, and the warrant net flow screen.
 */
package com.fentalor.stock.module.quote.market;

import static com.fentalor.stock.module.quote.market.HKMarketTest.page;
import static com.fentalor.stock.module.quote.market.HKMarketTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.TestApp;
import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.server.StubServer;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class DerivativesTest {

    private StubServer server;
    private final TestScheduler clock = new TestScheduler();
    /**
     * Kept so that tearDown can take the host through pause, stop and destroy.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = TestApp.start();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
    }

    @After
    public void tearDown() throws Exception {
        // The host is torn down before the server stops, so the pages' polling ends while the
        // server still answers.
        controller.pause().stop().destroy();
        TestApp.stop(server);
    }

    /**
     * The seconds pass, the asset top's poll fires (every 5 s).
     */
    private void wait(int seconds) {
        // With a 5 s poll, wait(5) fires one poll and wait(30) gives six chances to poll.
        clock.advanceTimeBy(seconds, TimeUnit.SECONDS);
        TestApp.tick(clock);
    }

    /**
     * Child 1 of the bottom tab group is the markets tab; the clock is ticked after each tap so
     * each page's loads settle before the next step.
     */
    private MainActivity openCbbcPage() {
        controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        MainActivity host = controller.get();
        ((RadioGroup) host.findViewById(R.id.bottom_tab_radio_group)).getChildAt(1).performClick();
        TestApp.tick(clock);
        host.findViewById(R.id.tv_cbbc).performClick();
        TestApp.tick(clock);
        return host;
    }

    private static List<String> shown(View view) {
        // Gives the shown, non-empty texts under the view in depth-first order, which is the order
        // subList and get rely on below.
        return texts(view, new ArrayList<>());
    }

    /**
     * Taps the underlying; the picker it opens answers with the symbol.
     */
    private static Intent tapUnderlying(MainActivity host, DerivativeBaseFragment page) {
        ((ViewGroup) page.getView().findViewById(R.id.mUnderlyingDerivativeView)).getChildAt(0).performClick();
        // Returns the recorded intent, so the test can either build the picker from it or answer
        // it directly.
        return shadowOf(host).getNextStartedActivityForResult().intent;
    }

    @Test
    public void cbbcPageShowsTheUnderlyingsFiguresAndFollowsThePick() {
        MainActivity host = openCbbcPage();
        DerivativeBaseFragment cbbc = page(host, CbbcMarketFragment.class);
        View root = cbbc.getView();
        assertTrue(shown(root).toString(), shown(root).containsAll(Arrays.asList("Hang Seng Index", "17,500.000", "+0.46%",
                "Bulls 12 · Bears 12", "Top CBBCs by turnover", "Net inflow top, CBBCs", "Bull/bear signals, CBBCs")));
        // HSI's CBBCs by call price in index points: bears above the price, bulls below
        assertEquals(Arrays.asList("CBBCs outstanding by call price", "Underlying now", "17,500", "20,033", "Bear", "9,260,000"),
                shown(root.findViewById(R.id.mOutstandingDistributionView)).subList(0, 6));
        // One title child plus five report rows.
        assertEquals(1 + 5, ((ViewGroup) root.findViewById(R.id.mFinancialReportView)).getChildCount());
        // the largest inflow has the full bar
        View firstFlow = ((ViewGroup) root.findViewById(R.id.mFundInView)).getChildAt(1);
        assertEquals(1f, ((LinearLayout.LayoutParams) firstFlow.findViewById(R.id.bar).getLayoutParams()).weight, 0.001f);
        assertTrue(shown(root.findViewById(R.id.mBullAndBearView)).containsAll(Arrays.asList("Tencent Holdings", "Bull")));

        // the picker lists the CBBC underlyings; Tencent's pick shows on the next poll
        Intent pick = tapUnderlying(host, cbbc);
        assertEquals("cbbc", pick.getStringExtra("DerivativeType"));
        // The picker is built by hand from the recorded intent, and the loop clicks whichever
        // laid-out row holds the wanted name.
        DerivativeStockListActivity picker = Robolectric.buildActivity(DerivativeStockListActivity.class, pick).setup().get();
        TestApp.tick(clock);
        RecyclerView list = picker.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shown(list.getChildAt(i)).contains("Tencent Holdings")) {
                list.getChildAt(i).performClick();
            }
        }
        // The page takes the new underlying only on its next poll, which is why the clock is
        // advanced 5 s before checking.
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        wait(5);
        assertTrue(shown(root).toString(), shown(root).containsAll(Arrays.asList("Tencent Holdings", "380.000", "+1.28%")));
        // a refresh brings Tencent's outstanding distribution, in prices
        ((SmartRefreshLayout) root.findViewById(R.id.smart_refresh)).autoRefresh();
        TestApp.tick(clock);
        // subList(1, 4) skips the title; after the refresh the level and call price are shown in
        // prices with three decimals.
        assertEquals(Arrays.asList("Underlying now", "380.000", "431.480"),
                shown(root.findViewById(R.id.mOutstandingDistributionView)).subList(1, 4));

        // the warrant page counts calls and puts and has no outstanding section
        host.findViewById(R.id.tv_warrants).performClick();
        TestApp.tick(clock);
        View warrants = page(host, WarrantMarketFragment.class).getView();
        assertTrue(shown(warrants).containsAll(Arrays.asList("Hang Seng Index", "Calls 12 · Puts 12", "Top warrants by turnover")));
        // The same fragment layout is used for warrants, but the outstanding section is hidden.
        assertEquals(View.GONE, warrants.findViewById(R.id.mOutstandingDistributionView).getVisibility());
    }

    @Test
    public void pollingStopsOnAnUnsuccessfulAnswerUntilARefresh() {
        MainActivity host = openCbbcPage();
        DerivativeBaseFragment cbbc = page(host, CbbcMarketFragment.class);
        View underlying = cbbc.getView().findViewById(R.id.mUnderlyingDerivativeView);
        // an underlying the server does not know: its asset top answers code 400301
        shadowOf(host).receiveResult(tapUnderlying(host, cbbc), Activity.RESULT_OK,
                new Intent().putExtra("key_market", "hk").putExtra("key_symbol", "99999"));
        // One poll period passes so the unsuccessful answer for the unknown symbol is received
        // before the next pick.
        wait(5);
        shadowOf(host).receiveResult(tapUnderlying(host, cbbc), Activity.RESULT_OK,
                new Intent().putExtra("key_market", "hk").putExtra("key_symbol", "00700"));
        wait(30);
        assertTrue(shown(underlying).contains("Hang Seng Index"));

        ((SmartRefreshLayout) cbbc.getView().findViewById(R.id.smart_refresh)).autoRefresh();
        TestApp.tick(clock);
        // A refresh polls again and shows the second pick.
        assertTrue(shown(underlying).contains("Tencent Holdings"));
    }

    @Test
    public void warrantNetFlowListsTheInflowAndOutflowTops() {
        MainActivity host = openCbbcPage();
        // The warrant link on the CBBC page starts the net flow screen, which the test builds by
        // hand from the recorded intent.
        page(host, CbbcMarketFragment.class).getView().findViewById(R.id.tv_warrant).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(WarrantNetFlowActivity.class.getName(), intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(WarrantNetFlowActivity.class, intent).setup().get();
        TestApp.tick(clock);
        // the warrants' net flow, by underlying: HSI and Tencent in, Alibaba out
        assertEquals(Arrays.asList("Net inflow top, warrants", "Hang Seng Index"),
                shown(screen.findViewById(R.id.mFundInView)).subList(0, 2));
        // Index 0 is the title and index 1 is the first name, so the second name comes after one
        // more text of the first row.
        assertEquals("Tencent Holdings", shown(screen.findViewById(R.id.mFundInView)).get(3));
        assertEquals(Arrays.asList("Net outflow top, warrants", "Alibaba Group"),
                shown(screen.findViewById(R.id.mFundOutView)).subList(0, 2));
    }
}
