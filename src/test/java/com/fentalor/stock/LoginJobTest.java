/*
 * Robolectric test of the SMS-code login, from the login screen through the code screen, against
 * the stub server. Each step taps Next, opens the started code activity by hand and feeds its
 * result back to the login screen. That hand-off is how a real result returns. A wrong code is
 * refused, and the right one logs in, resolves a settings mismatch and rebuilds the trade tab. An
 * unregistered number is registered by its code.
 */
package com.fentalor.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.module.trade.hold.AssetContainerFragment;
import com.fentalor.stock.module.user.CaptchaActivity;
import com.fentalor.stock.module.user.LoginActivity;
import com.fentalor.stock.module.user.SetLoginPwdActivity;
import com.fentalor.stock.module.user.fund.fragment.FundOpenAccountFragment;
import com.fentalor.stock.server.StubServer;
import com.fentalor.stock.views.AuthInputView;
import com.fentalor.stock.views.GridPasswordView;
import com.yx.basic.common.SingleManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.start();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stop(server);
    }

    /**
     * Taps Next on the login screen and opens the code screen it asks for.
     */
    private static CaptchaActivity next(LoginActivity login, Intent[] request) {
        // The helper takes the request array as an out-parameter, so the caller keeps the code
        // screen's intent and can later pass it to receiveResult.
        login.findViewById(R.id.next_btn).performClick();
        TestApp.idle();
        request[0] = shadowOf(login).getNextStartedActivity();
        CaptchaActivity captcha = Robolectric.buildActivity(CaptchaActivity.class, request[0]).setup().get();
        TestApp.idle();
        return captcha;
    }

    @Test
    public void aWrongSmsCodeIsRefusedAndTheRightOneLogsInAndRebuildsTheTradeTab() {
        server.user().register("852", "91234567").openAccount("F1001");
        server.config().setFeature("ACCOUNT_OPEN_ICON", true);
        // A local setting of 1 differs from the new account's, which is what later raises the
        // settings mismatch dialog.
        SingleManager.getUserInfo().setLineColorHk(1);
        TestApp.refreshConfigs();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.radio_trade).performClick();
        TestApp.idle();
        TextView tradeTab = main.findViewById(R.id.radio_trade);
        // Before login the trade tab reads as account opening and shows the open-account page.
        assertEquals(main.getString(R.string.open_account), tradeTab.getText().toString());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("trade") instanceof FundOpenAccountFragment);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((AuthInputView) login.findViewById(R.id.phone_et)).getEditText().setText("91234567");
        Intent[] request = new Intent[1];
        CaptchaActivity captcha = next(login, request);
        // A registered number asks for service type 2; the new number below asks for 3.
        assertEquals(2, request[0].getIntExtra(CaptchaActivity.KEY_SERVICE_TYPE, 0));
        String code = server.user().lastCode("91234567");
        assertNotNull(code);

        ((GridPasswordView) captcha.findViewById(R.id.grid_password_view)).setPassword(code.equals("000000") ? "111111" : "000000");
        TestApp.idle();
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals("Incorrect or expired verification code", ((TextView) refused.findViewById(R.id.tv_message)).getText().toString());
        refused.findViewById(R.id.tv_confirm).performClick();
        // Confirming the refusal ends the code screen with result 301. Fed back to the login
        // screen, it keeps the user on login and logged out.
        assertEquals(301, shadowOf(captcha).getResultCode());
        shadowOf(login).receiveResult(request[0], 301, null);
        assertTrue(!login.isFinishing());
        assertTrue(!SingleManager.getUserInfo().isLogin());

        // The second attempt reuses the same server code, so a wrong try does not spend it.
        captcha = next(login, request);
        ((GridPasswordView) captcha.findViewById(R.id.grid_password_view)).setPassword(code);
        TestApp.idle();
        // the device's settings differ from the new account's: keeping them uploads them
        Dialog settings = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.settings_unmatch_message), ((TextView) settings.findViewById(R.id.tv_message)).getText().toString());
        // Keeping the device's settings uploads them, so the server's line colour becomes the
        // local 1.
        settings.findViewById(R.id.tv_confirm).performClick();
        TestApp.idle();
        assertEquals(1, server.user().user("91234567").lineColorHk);
        assertTrue(SingleManager.getUserInfo().isLogin());
        assertTrue(captcha.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(captcha).getResultCode());
        // The login screen finishes only once the code screen's RESULT_OK reaches it.
        shadowOf(login).receiveResult(request[0], Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());

        // The already-built main screen relabels and rebuilds its trade tab after the login,
        // without being relaunched.
        assertEquals(main.getString(R.string.tab_account), tradeTab.getText().toString());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("trade") instanceof AssetContainerFragment);

        // A new number is registered by its code, then offered its login password
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((AuthInputView) login.findViewById(R.id.phone_et)).getEditText().setText("93331234");
        captcha = next(login, request);
        assertEquals(3, request[0].getIntExtra(CaptchaActivity.KEY_SERVICE_TYPE, 0));
        ((GridPasswordView) captcha.findViewById(R.id.grid_password_view)).setPassword(server.user().lastCode("93331234"));
        TestApp.idle();
        // The new user is already known locally by phone number when the set-password screen
        // opens.
        assertEquals("93331234", SingleManager.getUserInfo().getPhoneNumber());
        assertEquals(SetLoginPwdActivity.class.getName(), shadowOf(captcha).getNextStartedActivity().getComponent().getClassName());
    }
}
