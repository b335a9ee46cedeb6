/*
 * Robolectric tests of the Me tab of MainActivity, once logged out and once logged in. openMe
 * builds the main screen, lets the startup requests finish and then taps the mine tab. opened taps
 * a row and returns the class name of the activity it started, so each test checks where a row
 * leads.
 */
package com.fentalor.stock.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MineJobTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.start();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stop(server);
    }

    private static MainActivity openMe() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.idle();
        main.findViewById(R.id.radio_mine).performClick();
        TestApp.idle();
        return main;
    }

    /**
     * getNextStartedActivity takes the intent off the queue, so each call sees only what its own
     * click started. A click that starts nothing gives a null, and the test fails with a
     * NullPointerException.
     */
    private static String opened(MainActivity main, int rowId) {
        main.findViewById(rowId).performClick();
        TestApp.idle();
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void loggedOutTheMeTabOffersLogin() {
        MainActivity main = openMe();
        assertEquals(View.VISIBLE, main.findViewById(R.id.login_tv).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.user_layout).getVisibility());
        assertEquals(LoginActivity.class.getName(), opened(main, R.id.login_tv));
    }

    @Test
    public void loggedInTheMeTabShowsTheUserAndReachesEachScreen() {
        server.user().register("852", "61234567").nickname = "Ann";
        TestApp.login(server, "61234567");
        MainActivity main = openMe();
        assertEquals(View.GONE, main.findViewById(R.id.login_tv).getVisibility());
        assertEquals("Ann", ((TextView) main.findViewById(R.id.nickname_tv)).getText().toString());
        // The middle four digits are masked: "61234567" becomes "61****67", after the +852 area
        // code.
        assertEquals("+852 61****67", ((TextView) main.findViewById(R.id.phone_tv)).getText().toString());
        assertEquals(UserInfoActivity.class.getName(), opened(main, R.id.user_layout));
        assertEquals(SettingsActivity.class.getName(), opened(main, R.id.settings_item));
        // Online service shows a dialog instead of starting a screen, so no intent is read.
        main.findViewById(R.id.online_service_item).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
