/*
 * Robolectric test of the trade tab for a logged-in user whose fund account needs a trade
 * password. The tab shows the fund-password login page with the account filled in. The test then
 * tries three logins against the stub server, in order: with the server unreachable, with a wrong
 * password and with the right one. Each attempt sets the password field, taps submit and idles, so
 * the request and its callbacks finish before the asserts run.
 */
package com.fentalor.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.module.trade.hold.AssetContainerFragment;
import com.fentalor.stock.module.user.fund.FundPwdLoginFragment;
import com.fentalor.stock.server.StubServer;
import com.fentalor.stock.utils.CryptoUtil;
import com.fentalor.stock.views.AuthInputView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FundPwdLoginJobTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.start();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stop(server);
    }

    @Test
    public void theTradeTabLogsInWithTheFundPasswordAndThenShowsTheAssets() {
        server.user().register("852", "91234567").openAccount("F1001");
        // The server keeps the trade password encrypted, so the typed "246810" only matches after
        // CryptoUtil.encrypt.
        server.user().user("91234567").tradePwd = CryptoUtil.encrypt("246810");
        // The feature and config refresh must come before the main screen is built, so the trade
        // tab picks up the two-factor setting.
        server.config().setFeature("SETTING_2FA", true);
        TestApp.refreshConfigs();
        TestApp.login(server, "91234567");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.radio_trade).performClick();
        TestApp.idle();
        Fragment page = main.getSupportFragmentManager().findFragmentByTag("trade");
        assertTrue(page instanceof FundPwdLoginFragment);
        // These ids are looked up as the page's views stand; the first holds the account and the
        // second the password input.
        AuthInputView account = page.getView().findViewById(R.id.banner);
        AuthInputView password = page.getView().findViewById(R.id.mode_radio_group);
        assertEquals("F1001", account.getInputString());

        // with the network down the login tells so
        String url = System.getProperty("stock.server");
        // Points the server property at a local address that refuses the request, so the app
        // reports a network error.
        System.setProperty("stock.server", "http://127.0.0.1:9");
        password.getEditText().setText("246810");
        page.getView().findViewById(R.id.sub_mode_layout).performClick();
        TestApp.idle();
        // Restored right after the attempt, so the later logins reach the stub server again.
        System.setProperty("stock.server", url);
        assertEquals(main.getString(R.string.network_error_try_again), ShadowToast.getTextOfLatestToast());

        password.getEditText().setText("135790");
        page.getView().findViewById(R.id.sub_mode_layout).performClick();
        TestApp.idle();
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals("Incorrect trade password", ((TextView) refused.findViewById(R.id.tv_content)).getText().toString());
        refused.findViewById(R.id.tv_confirm).performClick();
        // Dismissing the refusal leaves the password page in place for another try.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("trade") instanceof FundPwdLoginFragment);

        password.getEditText().setText("246810");
        page.getView().findViewById(R.id.sub_mode_layout).performClick();
        TestApp.idle();
        // Only a right password sets the server-side auth status, and the tab then swaps to the
        // assets page under the same "trade" tag.
        assertTrue(server.user().user("91234567").authStatus);
        Fragment assets = main.getSupportFragmentManager().findFragmentByTag("trade");
        assertTrue(assets instanceof AssetContainerFragment);
        assertTrue(assets.isVisible());
    }
}
