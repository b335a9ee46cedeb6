/*
 * Robolectric tests of MainActivity's start-up against the stub server. They cover token handling
 * on a fresh start and what loads with it. They also cover the double back press, an illegal
 * token, and intents carrying a push route or a logout message. Each test arranges state on the
 * server or in the app before launch. launch builds the activity with the given intent and idles,
 * so start-up requests finish before the asserts.
 */
package com.fentalor.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.module.user.LoginActivity;
import com.fentalor.stock.server.StubServer;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserInfo;
import com.yx.basic.utils.SharedPrefsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import broker.BrokerManager;

@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.start();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stop(server);
    }

    private MainActivity launch(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TestApp.idle();
        return main;
    }

    @Test
    public void freshStartRefreshesANearlyExpiredTokenAndLoadsBrokersCurrenciesAndTheWatchlist() {
        server.user().register("852", "91234567");
        UserInfo user = TestApp.login(server, "91234567");
        String oldToken = user.getToken();
        // An expiry 6 days away counts as nearly expired, so launch must swap the token. The new
        // expiry lies more than 29 days ahead.
        user.setExpiration(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(6));

        MainActivity main = launch(new Intent());

        assertNotEquals(oldToken, user.getToken());
        assertTrue(user.getExpiration() > System.currentTimeMillis() + TimeUnit.DAYS.toMillis(29));
        // The broker list and its version come from the stub server during the start.
        assertEquals(3, BrokerManager.getInstance().getVersion());
        assertEquals("Fentalor Securities", BrokerManager.getInstance().getBrokerById("8866"));
        assertTrue(SharedPrefsUtils.getTools().getString("key_currency_enum").contains("HKD"));
        // A fresh start selects the watchlist tab, backed by the "price" fragment.
        assertEquals(R.id.radio_optional, ((RadioGroup) main.findViewById(R.id.bottom_tab_radio_group)).getCheckedRadioButtonId());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("price").isVisible());
    }

    @Test
    public void freshStartWithALongLivedTokenKeepsItAndRefreshesTheUserInfo() {
        server.user().register("852", "91234567");
        UserInfo user = TestApp.login(server, "91234567");
        String token = user.getToken();
        // Only the server's copy changes, so the local nickname can only become "Ada" through the
        // start-up user-info refresh.
        server.user().user("91234567").nickname = "Ada";

        launch(new Intent());

        assertEquals(token, user.getToken());
        assertEquals("Ada", user.getNickname());
    }

    @Test
    public void backShowsATipAndASecondBackWithinTwoSecondsCloses() {
        MainActivity main = launch(new Intent());
        // The first back only shows the tip; the second, right after it, finishes the activity.
        main.onBackPressed();
        assertEquals(main.getString(R.string.press_again_exit), ShadowToast.getTextOfLatestToast());
        assertTrue(!main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void anIllegalTokenWithNobodyLoggedInOpensLoginAtStartAndOnANewIntent() {
        // Set before the activity is built, so the check runs during its first start.
        BaseApplication.get().setTokenIllegal(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A new intent repeats the same check and again starts the login screen.
        controller.newIntent(new Intent());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPushMessageIsRoutedToItsTab() {
        // The push extra carries JSON whose route selects the trade tab and shows its fragment at
        // launch.
        MainActivity main = launch(new Intent().putExtra("zaldavex_push_param",
                "{\"gotoNativeUrl\":\"fentaLor-goto://main_trade\"}"));
        assertEquals(R.id.radio_trade, ((RadioGroup) main.findViewById(R.id.bottom_tab_radio_group)).getCheckedRadioButtonId());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("trade").isVisible());
    }

    @Test
    public void aLogoutPushShowsItsMessageAndThenTheLoginScreen() {
        // The logout text is shown in a dialog first, and the login screen is only started after
        // confirm.
        MainActivity main = launch(new Intent().putExtra("push_login_out", "You were logged out on this device"));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("You were logged out on this device", ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
