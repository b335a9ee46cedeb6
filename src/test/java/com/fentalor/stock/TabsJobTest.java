/*
 * Robolectric tests of the main screen's bottom tab bar, each against a StubServer that TestApp
 * starts in setUp and stops in tearDown. Features set on the server reach the app only through
 * TestApp.refreshConfigs, so every test sets them before launch builds MainActivity. The helpers
 * click a tab, drain the main looper and look the tab's fragment up by its tag, so the assertions
 * see the state after all posted work has run. The tests cover which tabs show, reuse of each
 * tab's fragment, the web-backed tabs, the trade-password prompt and the window's FLAG_SECURE
 * flag.
 */
package com.fentalor.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.module.trade.hold.AssetContainerFragment;
import com.fentalor.stock.module.user.TradePwdIdentifyActivity;
import com.fentalor.stock.module.web.FundFragment;
import com.fentalor.stock.server.StubServer;
import com.yx.basic.common.webview.JSActionEvent;
import com.yx.basic.common.webview.YXWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TabsJobTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.start();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stop(server);
    }

    private static MainActivity launch() {
        // setup() takes the activity through create, start and resume; the idle that follows runs
        // what it posted to the main looper, so the tabs are in their final state.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.idle();
        return main;
    }

    private static Fragment tap(MainActivity main, int tabId, String tag) {
        main.findViewById(tabId).performClick();
        TestApp.idle();
        // Returns null when the click added no fragment under that tag, which the trade-password
        // test relies on.
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static int checkedTab(MainActivity main) {
        return ((RadioGroup) main.findViewById(R.id.bottom_tab_radio_group)).getCheckedRadioButtonId();
    }

    private static boolean secure(MainActivity main) {
        // Masks the window attributes with FLAG_SECURE, so the result is true only while the
        // window is kept out of screenshots and screen recording.
        return (main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
    }

    @Test
    public void eachTabShowsItsContainerCreatedOnceAndShownAgain() {
        MainActivity main = launch();
        // With no features set, the fund tab is hidden and the info tab shown; the next test sets
        // both features and sees the reverse.
        assertEquals(View.GONE, main.findViewById(R.id.radio_fund).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.radio_info).getVisibility());
        Fragment watchlist = main.getSupportFragmentManager().findFragmentByTag("price");
        // Ids are stored as strings because the array is String[][]; they are parsed back into
        // ints when the tab is tapped.
        String[][] tabs = {{"market", "" + R.id.radio_market}, {"info", "" + R.id.radio_info},
                {"trade", "" + R.id.radio_trade}, {"me", "" + R.id.radio_mine}};
        for (String[] tab : tabs) {
            Fragment page = tap(main, Integer.parseInt(tab[1]), tab[0]);
            assertTrue(tab[0], page.isVisible());
            // The watchlist, tagged "price", is the page shown at launch, and it must be hidden
            // behind every other tab.
            assertTrue(!watchlist.isVisible());
        }
        // assertSame proves that going back to the watchlist shows the existing fragment instead
        // of building a new one.
        assertSame(watchlist, tap(main, R.id.radio_optional, "price"));
        assertTrue(watchlist.isVisible());
        // Five fragments means the watchlist plus the four tapped tabs, each created once and
        // kept; the hidden fund tab is never tapped, so it adds none.
        assertEquals(5, main.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void theFundTabNeedsTradeFundAndNewsControlHidesTheInfoTab() {
        server.config().setFeature("TRADE_FUND", true);
        server.config().setFeature("NEWS_CONTROL", true);
        // Both features are read from the refreshed config, so the refresh has to come before the
        // launch.
        TestApp.refreshConfigs();
        MainActivity main = launch();
        assertEquals(View.VISIBLE, main.findViewById(R.id.radio_fund).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.radio_info).getVisibility());
    }

    @Test
    public void theFundAndOpenAccountTabsLoadTheirPagesInTheAppsWebView() {
        server.config().setFeature("TRADE_FUND", true);
        TestApp.refreshConfigs();
        MainActivity main = launch();
        // Without a login, the trade tab also shows a web page, the open-account application.
        assertWebTab(tap(main, R.id.radio_fund, "fund"), "/hqzx/market/fund.html");
        assertWebTab(tap(main, R.id.radio_trade, "trade"), "/webapp/open-account-hk/apply.html#/?openAccount=1");
    }

    /**
     * The tab's page loads in the app's WebView, whose bridge hands the page's actions to the tab.
     */
    private static void assertWebTab(Fragment tab, String path) {
        // The tab puts its YXWebView as the first child of tab_content.
        YXWebView web = (YXWebView) ((ViewGroup) tab.getView().findViewById(R.id.tab_content)).getChildAt(0);
        // The loaded URL is also the failure message, so a failing run shows what was loaded.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().endsWith(path));
        ((YXWebView) shadowOf(web).getJavascriptInterface("YXJSBridge")).postMessage(JSActionEvent.COMMAND_SET_TITLE, "Page");
        TestApp.idle();
        assertEquals("Page", ((TextView) tab.getView().findViewById(R.id.tab_title)).getText().toString());
    }

    @Test
    public void anOpenedAccountWithoutTradePasswordIsAskedToSetOneAndStaysOnItsTab() {
        // The account is opened, but unlike in TradePwdResetJobTest no trade password is stored
        // for this user.
        server.user().register("852", "91234567").openAccount("F1001");
        server.config().setFeature("SETTING_PASSWORD_ID_VERIFICATION", true);
        TestApp.refreshConfigs();
        TestApp.login(server, "91234567");
        MainActivity main = launch();

        tap(main, R.id.radio_trade, "trade");

        // The tap is refused: the selection goes back to the watchlist and no "trade" fragment is
        // ever added.
        assertEquals(R.id.radio_optional, checkedTab(main));
        assertEquals(null, main.getSupportFragmentManager().findFragmentByTag("trade"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.no_trade_password), ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        // Confirming the dialog starts TradePwdIdentifyActivity with KEY_IS_SETTING_TRADE_PASSWORD
        // set to true.
        dialog.findViewById(R.id.tv_confirm).performClick();
        TestApp.idle();
        Intent identify = shadowOf(main).getNextStartedActivity();
        assertEquals(TradePwdIdentifyActivity.class.getName(), identify.getComponent().getClassName());
        assertTrue(identify.getBooleanExtra("KEY_IS_SETTING_TRADE_PASSWORD", false));
    }

    @Test
    public void assetAndFundPagesAreKeptOutOfScreenshotsWhenTheBrokerAsks() {
        server.user().register("852", "91234567").openAccount("F1001");
        server.config().setFeature("TRADE_FUND", true);
        server.config().setFeature("SETTING_SCREENSHOT_SECURITY", true);
        TestApp.refreshConfigs();
        TestApp.login(server, "91234567");
        MainActivity main = launch();
        // With screenshot security turned on, the watchlist alone still leaves the window
        // unsecured.
        assertTrue(!secure(main));

        assertTrue(tap(main, R.id.radio_trade, "trade") instanceof AssetContainerFragment);
        assertTrue(secure(main));
        // Leaving for the market tab clears the flag again, so it follows whichever tab is
        // visible.
        tap(main, R.id.radio_market, "market");
        assertTrue(!secure(main));
        assertTrue(tap(main, R.id.radio_fund, "fund") instanceof FundFragment);
        assertTrue(secure(main));
    }
}
