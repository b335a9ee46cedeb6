/*
 * Opens the market tab of MainActivity and checks the US and A-share market pages against a stub
 * server. openMarket builds and shows MainActivity, taps the second bottom tab and then a market
 * tab, and ticks the test clock after each tap so loads on the computation scheduler finish. The
 * page, text and tap helpers of HKMarketTest find the fragment, gather every visible text in its
 * list and tap a row by its text. Started intents are then checked for screen and extras. The tall
 * screen lets every row be laid out, and tearDown destroys the screen before the server stops.
 */
package com.fentalor.stock.module.quote.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.TestApp;
import com.fentalor.stock.enter.MainActivity;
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
import java.util.Arrays;
import java.util.List;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;

/**
 * A 3000dp height lets the whole market list be laid out, so rows far down can be read and tapped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class USMarketTest {

    private StubServer server;
    private final TestScheduler clock = new TestScheduler();
    /**
     * Kept in a field so tearDown can take the same screen through pause, stop and destroy.
     */
    private org.robolectric.android.controller.ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = TestApp.start();
        // Market loads that run on the computation scheduler run only when the clock is ticked.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
    }

    @After
    public void tearDown() throws Exception {
        // the pages' watches stop with the screen
        controller.pause().stop().destroy();
        // Stopping the server comes after destroying the screen, so no watch is still live when
        // the stub goes away.
        TestApp.stop(server);
    }

    private MainActivity openMarket(int tabId) {
        controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        MainActivity host = controller.get();
        RadioGroup tabs = host.findViewById(R.id.bottom_tab_radio_group);
        // Child 1 of the bottom tabs is the market tab; the page's market tab is clicked only
        // after it has loaded.
        tabs.getChildAt(1).performClick();
        TestApp.tick(clock);
        host.findViewById(tabId).performClick();
        TestApp.tick(clock);
        return host;
    }

    @Test
    public void usPageShowsHotEtfsStarsWholeMarketAndConceptsAndOpensThem() {
        MainActivity host = openMarket(R.id.tv_us);
        RecyclerView list = HKMarketTest.page(host, USMarketFragment.class).getView().findViewById(R.id.recycler_view);
        List<String> shown = HKMarketTest.texts(list, new ArrayList<>());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Hot ETFs", "Broad market", "SPDR S&P 500 ETF",
                "Technology", "Automobiles", "Apple Inc.", "Tesla Inc.", "Electric vehicles")));

        HKMarketTest.tapText(list, "Broad market");
        Intent etf = shadowOf(host).getNextStartedActivity();
        assertEquals(ETFRankActivity.class.getName(), etf.getComponent().getClassName());
        // The Broad market entry opens the ETF rank for the ETFCONS_EBK00101 plate.
        assertEquals("ETFCONS_EBK00101", etf.getStringExtra("platecode"));

        HKMarketTest.tapText(list, "Hot ETFs");
        assertEquals(EtfMainActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        HKMarketTest.tapText(list, "STAR market");
        Intent star = shadowOf(host).getNextStartedActivity();
        assertEquals("STAR_ALL", star.getStringExtra("platecode"));
        // The STAR entry opens its rank sorted descending; the default of true would show up if
        // the extra were absent.
        assertEquals(false, star.getBooleanExtra("SORT_ASC", true));

        HKMarketTest.tapText(list, "Electric vehicles");
        Intent concept = shadowOf(host).getNextStartedActivity();
        assertEquals(StockDetailActivity.class.getName(), concept.getComponent().getClassName());
    }

    @Test
    public void aSharePageShowsConnectPlatesTheScmRowAndItsEntrances() {
        MainActivity host = openMarket(R.id.tv_hs);
        RecyclerView list = HKMarketTest.page(host, HSMarketFragment.class).getView().findViewById(R.id.recycler_view);
        List<String> shown = HKMarketTest.texts(list, new ArrayList<>());
        // the SCM row: Moutai's turnover x +0.27% for Shanghai, Ping An's x -0.64% for Shenzhen
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Range change", "Hot ETFs",
                "Kweichow Moutai", "Ping An Bank", "Stock Connect", "Beverages", "Banks", "All SH and SZ stocks")));
        // The Connect rows start with a sign from their stock's change: + from Moutai's +0.27% for
        // Shanghai, − from Ping An's −0.64% for Shenzhen.
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.startsWith("Shanghai Connect  +")));
        assertTrue(shown.stream().anyMatch(t -> t.startsWith("Shenzhen Connect  -")));

        HKMarketTest.tapText(list, "Stock Connect A-shares: 2,000+");
        assertEquals("CONNECT_ALL", shadowOf(host).getNextStartedActivity().getStringExtra("platecode"));

        // the hot-ETF entry asks for the leading ETF list once, then opens its rank
        HKMarketTest.tapText(list, "Hot ETFs");
        // On this page the Hot ETFs tap first asks for the leading ETF list, so the ETF rank
        // starts only after the clock is ticked.
        TestApp.tick(clock);
        Intent etf = shadowOf(host).getNextStartedActivity();
        assertEquals(ETFRankActivity.class.getName(), etf.getComponent().getClassName());
        assertEquals("HSETF_BROAD", etf.getStringExtra("platecode"));

        HKMarketTest.tapText(list, "Range change");
        Intent range = shadowOf(host).getNextStartedActivity();
        assertEquals(RangeRankActivity.class.getName(), range.getComponent().getClassName());
        // Range change opens its own rank screen on the HS_ALL plate.
        assertEquals("HS_ALL", range.getStringExtra("platecode"));
    }

    @Test
    public void aSharePageWithAnEmptyConnectListShowsItsPanels() {
        // the fixture's two A-shares stay in their plates only, so the connect list comes empty
        server.quote().securities.subList(7, 9).clear();
        // The same two stocks are added back through the market stub, so the plates still have
        // data.
        server.market().addStock("sh", "600519", "Kweichow Moutai", 1675.5, 0.27, false);
        server.market().addStock("sz", "000001", "Ping An Bank", 10.92, -0.64, false);
        List<Throwable> crashes = new ArrayList<>();
        // Errors not caught by RxJava go to this list instead of being thrown, so an error with an
        // empty list shows up as a failed assertion.
        RxJavaPlugins.setErrorHandler(crashes::add);
        MainActivity host = openMarket(R.id.tv_hs);
        RecyclerView list = HKMarketTest.page(host, HSMarketFragment.class).getView().findViewById(R.id.recycler_view);
        List<String> shown = HKMarketTest.texts(list, new ArrayList<>());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Beverages", "Banks")));
        // The empty connect list must not send any error to RxJava's handler.
        assertEquals("[]", crashes.toString());
    }
}
