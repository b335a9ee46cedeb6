/*
 * Tests the trade-password reset across three screens: an ID-number check, an SMS code, then the
 * new PIN typed twice. Robolectric only records the activities an activity starts, so each step
 * takes the intent the previous screen recorded and builds the next screen itself through open.
 * The user record on the StubServer is both the input, giving the ID number and the current
 * password, and the place where the result is checked. Results are passed back by hand with
 * receiveResult to show that each earlier screen finishes once the reset succeeds.
 */
package com.fentalor.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.module.user.ResetTradePwdActivity;
import com.fentalor.stock.module.user.TradePwdIdentifyActivity;
import com.fentalor.stock.module.user.TradePwdPhoneActivity;
import com.fentalor.stock.server.StubServer;
import com.fentalor.stock.utils.CryptoUtil;
import com.fentalor.stock.views.AuthInputView;
import com.fentalor.stock.views.GridPasswordView;
import com.fentalor.stock.views.NumberFormatView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TradePwdResetJobTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.start();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stop(server);
    }

    private static <A extends Activity> A open(Class<A> type, Intent intent) {
        // Checking the target class first makes a wrong intent fail with the two class names
        // instead of failing later on a cast.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        A activity = Robolectric.buildActivity(type, intent).setup().get();
        TestApp.idle();
        return activity;
    }

    @Test
    public void theTradePasswordIsResetAfterTheIdCheckAndAnSmsCodeWithTheNewPinTypedTwice() {
        server.user().register("852", "91234567").openAccount("F1001");
        // The identify screen's input is compared with identifyId, and tradePwd is stored
        // encrypted, the same form the assertions below compare against.
        server.user().user("91234567").identifyId = "A1234567";
        server.user().user("91234567").tradePwd = CryptoUtil.encrypt("111111");
        TestApp.login(server, "91234567");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Enters through the not-setting path, the flow for a user who already has a trade
        // password.
        TradePwdIdentifyActivity.startNotSetting(main);
        TestApp.idle();

        TradePwdIdentifyActivity identify = open(TradePwdIdentifyActivity.class, shadowOf(main).getNextStartedActivity());
        NumberFormatView idInput = identify.findViewById(R.id.identify_et);
        idInput.getEditText().setText("B7654321");
        identify.findViewById(R.id.next_btn).performClick();
        TestApp.idle();
        // A wrong ID number only shows this toast; the correct number is then typed into the same
        // field.
        assertEquals("The ID number does not match", ShadowToast.getTextOfLatestToast());
        idInput.getEditText().setText("A1234567");
        identify.findViewById(R.id.next_btn).performClick();
        TestApp.idle();

        Intent phoneRequest = shadowOf(identify).getNextStartedActivity();
        TradePwdPhoneActivity phone = open(TradePwdPhoneActivity.class, phoneRequest);
        ((AuthInputView) phone.findViewById(R.id.captcha_et)).getEditText().setText(server.user().lastCode("91234567"));
        phone.findViewById(R.id.next_btn).performClick();
        TestApp.idle();

        Intent resetRequest = shadowOf(phone).getNextStartedActivity();
        ResetTradePwdActivity reset = open(ResetTradePwdActivity.class, resetRequest);
        GridPasswordView pin = reset.findViewById(R.id.grid_password_view);
        pin.setPassword("135790");
        // The second PIN entry is taken as the confirmation; since it differs from the first, a
        // mismatch dialog shows and nothing is sent.
        pin.setPassword("135791");
        Dialog mismatch = ShadowDialog.getLatestDialog();
        assertEquals(reset.getString(R.string.twise_password_no_match), ((TextView) mismatch.findViewById(R.id.tv_message)).getText().toString());
        mismatch.findViewById(R.id.tv_confirm).performClick();
        // After the mismatch, the stored password is still the old one.
        assertEquals(CryptoUtil.encrypt("111111"), server.user().user("91234567").tradePwd);

        pin.setPassword("246810");
        pin.setPassword("246810");
        // Two matching entries submit the reset; idle delivers the server's answer to the screen.
        TestApp.idle();
        assertEquals(CryptoUtil.encrypt("246810"), server.user().user("91234567").tradePwd);
        assertEquals(reset.getString(R.string.reset_trade_pwd_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
        // The reset screen's RESULT_OK, passed back to the phone screen, makes it finish, and the
        // phone screen's result then finishes the identify screen.
        shadowOf(phone).receiveResult(resetRequest, Activity.RESULT_OK, null);
        assertTrue(phone.isFinishing());
        shadowOf(identify).receiveResult(phoneRequest, Activity.RESULT_OK, null);
        assertTrue(identify.isFinishing());
    }
}
