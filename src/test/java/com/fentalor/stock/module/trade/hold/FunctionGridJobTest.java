package com.fentalor.stock.module.trade.hold;

import static com.fentalor.stock.module.trade.TradeTestSupport.row;
import static com.fentalor.stock.module.trade.TradeTestSupport.texts;
import static com.fentalor.stock.server.Envelope.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.TestApp;
import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.module.trade.TradeTestSupport;
import com.fentalor.stock.module.trade.order.AllOrderActivity;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.server.StubServer;
import com.yx.basic.common.SharedPrefsTools;
import com.yx.basic.utils.SharedPrefsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FunctionGridJobTest {

    private StubServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestApp.start();
        server.config().recommendKeys = "app_trade,app_dividend,app_order,app_fund_records";
        server.config().gridFunctions.add(map("key", "app_dividend", "name", "Dividends", "icon", "", "url", "/webapp/dividend.html", "isShow", true));
        server.config().gridFunctions.add(map("key", "app_hidden", "name", "Hidden", "icon", "", "url", "/webapp/hidden.html", "isShow", false));
        TestApp.refreshConfigs();
        TradeTestSupport.userWithAccount(server);
        TestApp.login(server, TradeTestSupport.PHONE);
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stop(server);
    }

    private RecyclerView grid() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.idle();
        main.findViewById(R.id.radio_trade).performClick();
        TestApp.idle();
        Fragment container = main.getSupportFragmentManager().findFragmentByTag("trade");
        return container.getChildFragmentManager().findFragmentById(R.id.tab_content).getView().findViewById(R.id.rv_functions);
    }

    private static void tap(RecyclerView grid, String title) {
        row(grid, title).findViewById(R.id.tv_function_title).performClick();
        TestApp.idle();
    }

    @Test
    public void gridShowsTheServerConfigInOrderOpensEachAndSavesAnEditedOrder() {
        RecyclerView grid = grid();
        assertEquals(Arrays.asList("Trade", "Dividends", "All orders", "Cash flow", "More"), texts(grid, R.id.tv_function_title));

        tap(grid, "All orders");
        assertEquals(AllOrderActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tap(grid, "Dividends");
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra(CommonWebViewActivity.KEY_URL).endsWith("/webapp/dividend.html"));

        // More: every function; while editing a tap moves a function first and opens nothing
        tap(grid, "More");
        Intent more = shadowOf(main).getNextStartedActivity();
        MoreActivity screen = Robolectric.buildActivity(MoreActivity.class, more).setup().get();
        TestApp.idle();
        RecyclerView home = screen.findViewById(R.id.rv_home_functions);
        screen.findViewById(R.id.tv_edit).performClick();
        tap(home, "Cash flow");
        assertNull(shadowOf(screen).getNextStartedActivity());
        screen.findViewById(R.id.tv_edit).performClick();
        TestApp.idle();
        assertEquals(Arrays.asList("Cash flow", "Trade", "Dividends", "All orders"), texts(home, R.id.tv_function_title));

        // The trade tab shows the saved order
        assertEquals(Arrays.asList("Cash flow", "Trade", "Dividends", "All orders", "More"), texts(grid(), R.id.tv_function_title));
    }

    @Test
    public void aConfigWithoutItsSectionDropsTheCachedServerFunctions() {
        assertTrue(texts(grid(), R.id.tv_function_title).contains("Dividends"));
        server.config().gridSectionShown = false;
        assertEquals(Arrays.asList("Trade", "All orders", "Cash flow", "More"), texts(grid(), R.id.tv_function_title));
    }

    @Test
    public void anUnknownStoredOrderFallsBackAndTheGridStopsAtNineteenAndMore() {
        SharedPrefsTools prefs = SharedPrefsUtils.getTools();
        prefs.saveStringForSecure(SharedPrefsTools.buildUserKey("homePageFunctions"), "{\"gone\":0}");
        List<String> fallback = texts(grid(), R.id.tv_function_title);
        assertEquals(Arrays.asList("Trade", "All orders", "Cash flow", "More"), fallback);

        prefs.removeForSecure(SharedPrefsTools.buildUserKey("homePageFunctions"));
        StringBuilder keys = new StringBuilder("app_trade");
        for (int i = 0; i < 25; i++) {
            server.config().gridFunctions.add(map("key", "k" + i, "name", "F" + i, "icon", "", "url", "/f" + i, "isShow", true));
            keys.append(",k").append(i);
        }
        server.config().recommendKeys = keys.toString();
        TestApp.refreshConfigs();
        List<String> titles = texts(grid(), R.id.tv_function_title);
        assertEquals(20, titles.size());
        assertEquals("F17", titles.get(18));
        assertEquals("More", titles.get(19));
    }
}
