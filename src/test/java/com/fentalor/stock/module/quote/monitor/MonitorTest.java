/*
 * Drives the stock monitor screens against the StubServer that TestApp.start returns, with a user
 * registered and logged in before each test and the app stopped after it. Robolectric records the
 * intents an activity starts without launching them, so each following screen, first the push
 * settings and then the user's own pushes, is built from the intent the previous screen left.
 * TestApp.idle runs after each action, and then the server's stored signals and push choices are
 * read back for that user.
 */
package com.fentalor.stock.module.quote.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.TestApp;
import com.fentalor.stock.module.quote.monitor.view.IndicatorSwitchView;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.server.StubServer;
import com.fentalor.stock.server.UserArea;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MonitorTest {

    private StubServer server;
    private UserArea.User user;

    @Before
    public void setUp() throws Exception {
        server = TestApp.start();
        user = server.user().register("852", "61234567");
        TestApp.login(server, "61234567");
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stop(server);
    }

    /**
     * Depth-first search of root's view tree for the IndicatorSwitchView whose indicator_text
     * equals name exactly. It never looks inside a switch view that doesn't match, and it returns
     * null when nothing matches, so a caller's setOpen fails with a NullPointerException if a
     * label changes.
     */
    private static IndicatorSwitchView switchNamed(ViewGroup root, String name) {
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof IndicatorSwitchView) {
                IndicatorSwitchView view = (IndicatorSwitchView) root.getChildAt(i);
                if (((TextView) view.findViewById(R.id.indicator_text)).getText().toString().equals(name)) {
                    return view;
                }
            } else if (root.getChildAt(i) instanceof ViewGroup) {
                IndicatorSwitchView found = switchNamed((ViewGroup) root.getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theMonitorListsItsSignalsAndItsPushSettingsSwitchAsTheUserSets() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MonitorElfActivity.class).putExtra("default_tab", 2);
        // turned (recreated), it still holds one monitor page
        MonitorElfActivity elf = Robolectric.buildActivity(MonitorElfActivity.class, intent).setup().recreate().get();
        TestApp.idle();
        assertEquals(1, elf.getSupportFragmentManager().getFragments().size());
        ViewGroup list = elf.findViewById(R.id.list_layout);
        assertEquals("Kweichow Moutai", ((TextView) list.getChildAt(0).findViewById(R.id.stock_name_tv)).getText().toString());
        list.getChildAt(0).performClick();
        Intent detail = shadowOf(elf).getNextStartedActivity();
        assertEquals(StockDetailActivity.class.getName(), detail.getComponent().getClassName());

        // Push settings: a signal switched off is saved with the rest; the area and channel choices post
        elf.findViewById(R.id.title_bar_right).performClick();
        Intent settingsIntent = shadowOf(elf).getNextStartedActivity();
        MonitorPushSettingActivity settings = Robolectric.buildActivity(MonitorPushSettingActivity.class, settingsIntent).setup().get();
        TestApp.idle();
        assertTrue(settings.findViewById(R.id.mAppRb).isSelected());
        assertTrue(((android.widget.RadioButton) settings.findViewById(R.id.mPushAreaAllRb)).isChecked());
        // Only this switch is closed, yet the assertion compares the whole stored set with {1, 3,
        // 5}, so the saved state of every other switch is checked too.
        switchNamed(settings.findViewById(R.id.mSwitchContainerLayout), "Rapid fall").setOpen(false);
        TestApp.idle();
        assertEquals(Set.of(1, 3, 5), server.monitor().signals(user));
        settings.findViewById(R.id.mPushAreaSmartRb).performClick();
        TestApp.idle();
        // The server keeps push choices as a map of maps; here the entry under outer key 2 and
        // inner key "" must read 1.
        assertEquals(1, (int) server.monitor().pushes(user).get(2).get(""));
        settings.findViewById(R.id.mWeChatRb).performClick();
        // This channel button posts nothing; it starts a web view activity, and the next assertion
        // shows the app channel is still selected after the tap.
        Intent binding = shadowOf(settings).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), binding.getComponent().getClassName());
        assertTrue(settings.findViewById(R.id.mAppRb).isSelected());

        // My pushes: the watchlist switch and an industry go off and on
        settings.findViewById(R.id.title_bar_right).performClick();
        MyMonitorPushActivity mine = Robolectric.buildActivity(MyMonitorPushActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        TestApp.idle();
        IndicatorSwitchView watchlist = mine.findViewById(R.id.opt_switch_view);
        assertTrue(watchlist.isOpen());
        watchlist.setOpen(false);
        TestApp.idle();
        // The watchlist switch is stored under outer key 0, where closing it leaves 0, and the
        // latest toast reports the change.
        assertEquals(0, (int) server.monitor().pushes(user).get(0).get(""));
        assertEquals("Push off", ShadowToast.getTextOfLatestToast());
        IndicatorSwitchView technology = switchNamed(mine.findViewById(R.id.mSwitchContainerLayout), "HK stocks-Technology");
        assertFalse(technology.isOpen());
        technology.setOpen(true);
        TestApp.idle();
        // The industry switch starts closed; opening it stores 1 under outer key 1 and its own
        // code hk1010, not under the "" key used above.
        assertEquals(1, (int) server.monitor().pushes(user).get(1).get("hk1010"));
    }
}
