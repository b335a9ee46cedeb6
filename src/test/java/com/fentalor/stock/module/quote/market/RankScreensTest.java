/*
 * Checks the rank screens against a stub server: the full stock rank, route links to ADR, pre and
 * after hours and screener lists, the plate rank summed from its stocks, the heat map and the
 * plate rank container. setUp points RxJava's computation scheduler at a TestScheduler, so loads
 * that use it wait until a test calls TestApp.tick with that clock after each step. Screens are
 * built from the intents that earlier screens or routes started, so each test checks the extras
 * passed between screens as well as the rows shown. Each test reads the list rows through tv_name
 * or the heat map's item names.
 */
package com.fentalor.stock.module.quote.market;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.TestApp;
import com.fentalor.stock.module.quote.HeatMapFilterBottomSheetDialog;
import com.fentalor.stock.module.quote.view.HeatMapView;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;
import route.RouteNavigator;

@RunWith(RobolectricTestRunner.class)
public class RankScreensTest {

    private StubServer server;
    /**
     * Every work scheduled on the computation scheduler lands on this clock, so nothing runs until
     * it is ticked.
     */
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void setUp() throws Exception {
        server = TestApp.start();
        // Done after the server starts and before any screen is built, so the screens' loads are
        // created on the test clock.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stop(server);
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Assumes every laid-out row has a tv_name; any other row fails the cast lookup.
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    /**
     * Builds the extras that StockRankListActivity reads: market, plate code, a title equal to the
     * code, and the sort type with its direction.
     */
    private static Intent rankIntent(String market, String code, int sortType, boolean asc) {
        return new Intent(RuntimeEnvironment.getApplication(), StockRankListActivity.class)
                .putExtra("market", market).putExtra("platecode", code).putExtra("title", code)
                .putExtra("SORT_TYPE", sortType).putExtra("SORT_ASC", asc);
    }

    @Test
    public void fullRankIsSortedAsAskedAndOpensTheDetail() {
        StockRankListActivity screen = Robolectric.buildActivity(StockRankListActivity.class,
                rankIntent("hk", "HK_ALL", 3, true)).setup().get();
        // The rank loads only once the clock is ticked, so the list is read after this call.
        TestApp.tick(clock);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // by price, ascending
        assertEquals(Arrays.asList("Tracker Fund of Hong Kong", "Alibaba Group", "Tencent Holdings"), names(list));
        list.getChildAt(1).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(StockDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail gets the codes of all rows in list order plus the clicked row's index, so it
        // can page between the stocks.
        assertEquals(Arrays.asList("hk02800", "hk09988", "hk00700"), detail.getStringArrayListExtra("key_stocks"));
        assertEquals(1, detail.getIntExtra("key_position", -1));
    }

    @Test
    public void adrPreAfterAndScreenerLinksOpenTheirRankLists() {
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // The route starts a rank list screen with an ADR title; building that screen from the
        // started intent shows the two ADR rows.
        RouteNavigator.navigate(host, "fentaLor-goto://adr?market=hk");
        StockRankListActivity adrs = Robolectric.buildActivity(StockRankListActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        TestApp.tick(clock);
        assertEquals("ADRs", ((TextView) adrs.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(Arrays.asList("Tencent Holdings", "Alibaba Group"), names(adrs.findViewById(R.id.recycler_view)));
        RouteNavigator.navigate(host, "fentaLor-goto://pre_after_rank");
        // The pre and after hours route passes the US_ALL plate. The screener route for hs passes
        // HS_ALL.
        assertEquals("US_ALL", shadowOf(host).getNextStartedActivity().getStringExtra("platecode"));
        RouteNavigator.navigate(host, "fentaLor-goto://stock_screener?market=hs");
        assertEquals("HS_ALL", shadowOf(host).getNextStartedActivity().getStringExtra("platecode"));
    }

    @Test
    public void plateRankListsPlatesSummedFromTheirStocksAndOpensAPlatesStocks() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotPlateRankActivity.class)
                .putExtra("market", "hs").putExtra("platecode", "INDUSTRY_ALL").putExtra("title", "Industries");
        HotPlateRankActivity screen = Robolectric.buildActivity(HotPlateRankActivity.class, intent).setup().get();
        TestApp.tick(clock);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // Beverages (Moutai +0.27%) before Banks (Ping An -0.64%)
        assertEquals(Arrays.asList("Beverages", "Banks"), names(list));
        assertEquals("+0.27%", ((TextView) list.getChildAt(0).findViewById(R.id.tv_roc)).getText().toString());
        list.getChildAt(1).performClick();
        // Tapping a plate starts a stock rank with that plate's code, and building it lists only
        // that plate's stock.
        Intent rank = shadowOf(screen).getNextStartedActivity();
        assertEquals("HSIND_BANK", rank.getStringExtra("platecode"));

        StockRankListActivity stocks = Robolectric.buildActivity(StockRankListActivity.class, rank).setup().get();
        TestApp.tick(clock);
        assertEquals(Arrays.asList("Ping An Bank"), names(stocks.findViewById(R.id.recycler_view)));
    }

    @Test
    public void heatMapShowsPlatesByMarketFiltersAndOpensATile() {
        // The heat map is behind the MARKET_HEATMAP feature, so the flag is set and configs
        // refreshed before launching.
        server.config().setFeature("MARKET_HEATMAP", true);
        TestApp.refreshConfigs();
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        HotPlateRankContainerActivity.Launcher.startHeatMap(host, "hk");
        Intent started = shadowOf(host).getNextStartedActivity();
        HotPlateRankContainerActivity screen = Robolectric.buildActivity(HotPlateRankContainerActivity.class, started)
                .setup().visible().get();
        TestApp.tick(clock);
        HeatMapView map = screen.findViewById(R.id.heat_map_view);
        // HK plates, sized by market value: IT (Tencent and Alibaba) before Funds
        assertEquals(Arrays.asList("Information Technology", "Funds"), tileNames(map));

        // Switching to US reloads the map, so the clock is ticked again before reading the tiles.
        screen.findViewById(R.id.tv_us).performClick();
        TestApp.tick(clock);
        assertEquals(Arrays.asList("Technology", "Automobiles"), tileNames(map));

        // the filter: sized by turnover, top 10
        screen.findViewById(R.id.tv_filter).performClick();
        TestApp.idle();
        // The filter is a bottom sheet found by its fragment tag once idle has let it show.
        HeatMapFilterBottomSheetDialog filter = (HeatMapFilterBottomSheetDialog) screen.getSupportFragmentManager()
                .findFragmentByTag("HeatMapFilterBottomSheetDialog");
        ((android.widget.RadioButton) filter.getView().findViewById(R.id.rb_amount)).setChecked(true);
        // Confirming the turnover choice reloads the map; only the tile count is checked, not the
        // order.
        filter.getView().findViewById(R.id.tv_confirm).performClick();
        TestApp.tick(clock);
        assertEquals(2, map.getData().size());

        // a tile opens its plate's detail
        long now = android.os.SystemClock.uptimeMillis();
        // An ACTION_UP at (2, 2) lands in the top-left tile and opens that plate's detail.
        map.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, 2, 2, 0));
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(StockDetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    @Test
    public void plateRankKeepsThePlateCodeItIsOpenedWith() {
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // The container is opened on the plate rank with CONCEPT_ALL for us, and the list shows
        // the one concept plate.
        HotPlateRankContainerActivity.Launcher.startRankPlate(host, "CONCEPT_ALL", "us");
        Intent started = shadowOf(host).getNextStartedActivity();
        HotPlateRankContainerActivity screen = Robolectric.buildActivity(HotPlateRankContainerActivity.class, started)
                .setup().get();
        TestApp.tick(clock);
        assertEquals(Arrays.asList("Electric vehicles"), names(screen.findViewById(R.id.recycler_view)));
    }

    private static List<String> tileNames(HeatMapView map) {
        List<String> names = new ArrayList<>();
        // Reads the items the map holds, not the tiles drawn.
        for (HeatMapView.Item item : map.getData()) {
            names.add(item.name);
        }
        return names;
    }
}
