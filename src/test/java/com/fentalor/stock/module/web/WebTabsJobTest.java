package com.fentalor.stock.module.web;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.fentalor.stock.R;
import com.fentalor.stock.TestApp;
import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebTabsJobTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.start();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stop(server);
    }

    private static String loadedUrl(MainActivity main, int tab, String tag) {
        main.findViewById(tab).performClick();
        TestApp.idle();
        Fragment page = main.getSupportFragmentManager().findFragmentByTag(tag);
        ViewGroup content = page.getView().findViewById(R.id.tab_content);
        return shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
    }

    @Test
    public void theOpenAccountAndFundTabsLoadTheirPages() {
        server.config().setFeature("TRADE_FUND", true);
        TestApp.refreshConfigs();
        server.user().register("852", "61234567");
        TestApp.login(server, "61234567");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.idle();

        String openAccount = loadedUrl(main, R.id.radio_trade, "trade");
        assertTrue(openAccount, openAccount.startsWith(server.url()) && openAccount.contains("/webapp/open-account-hk/apply.html#/")
                && openAccount.contains("openAccount=1"));
        String fund = loadedUrl(main, R.id.radio_fund, "fund");
        assertTrue(fund, fund.startsWith(server.url()) && fund.endsWith("/hqzx/market/fund.html"));
    }
}
