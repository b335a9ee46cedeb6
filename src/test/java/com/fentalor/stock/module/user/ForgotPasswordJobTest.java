/*
 * Robolectric tests of login and fund password recovery against a stub server, walking the flows
 * one screen at a time. Each click's started intent is read from the activity's shadow and handed
 * to open, which checks the intent's target and builds the next screen. Codes are taken from the
 * stub server's last code sent to a phone or email. Results are checked in the server's user
 * record, in dialog texts and in the activity result codes. The helper phoneStep is the shared
 * entry point: it enters a phone number and taps next.
 */
package com.fentalor.stock.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fentalor.stock.R;
import com.fentalor.stock.TestApp;
import com.fentalor.stock.module.user.fund.ModifyFundPasswordActivity;
import com.fentalor.stock.server.StubServer;
import com.fentalor.stock.server.UserArea;
import com.fentalor.stock.utils.CryptoUtil;
import com.fentalor.stock.views.AuthInputView;
import com.fentalor.stock.views.GridPasswordView;
import com.fentalor.stock.views.PhoneInputView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordJobTest {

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
     * buildActivity would create the given type whatever the intent names, so the target class is
     * asserted first to catch wrong navigation. Idle then lets the requests made at start finish.
     */
    private static <A extends Activity> A open(Class<A> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        A activity = Robolectric.buildActivity(type, intent).setup().get();
        TestApp.idle();
        return activity;
    }

    /**
     * Idles after tapping next, so the registration check has answered and its dialog or started
     * intent can be read.
     */
    private static ResetPasswordPhoneActivity phoneStep(String phone) {
        ResetPasswordPhoneActivity step = Robolectric.buildActivity(ResetPasswordPhoneActivity.class).setup().get();
        ((PhoneInputView) step.findViewById(R.id.phone_number_et)).getEditText().setText(phone);
        step.findViewById(R.id.next_btn).performClick();
        TestApp.idle();
        return step;
    }

    @Test
    public void anUnregisteredPhoneIsOfferedRegistration() {
        // No user is registered in this test, so the check answers with the not-registered dialog.
        ResetPasswordPhoneActivity step = phoneStep("63333333");
        assertEquals(step.getString(R.string.phone_number_no_register),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        Intent register = shadowOf(step).getNextStartedActivity();
        // Confirming passes service type 3 and the phone under "key_phone". The reset path below
        // passes type 1 instead.
        assertEquals(3, register.getIntExtra(CaptchaActivity.KEY_SERVICE_TYPE, 0));
        assertEquals("63333333", register.getStringExtra("key_phone"));
    }

    @Test
    public void aForgottenPasswordIsResetWithAnSmsCodeThenLoginAgain() {
        server.user().register("852", "61234567");
        ResetPasswordPhoneActivity step = phoneStep("61234567");
        Intent captchaRequest = shadowOf(step).getNextStartedActivity();
        assertEquals(1, captchaRequest.getIntExtra(CaptchaActivity.KEY_SERVICE_TYPE, 0));
        CaptchaActivity captcha = open(CaptchaActivity.class, captchaRequest);
        ((GridPasswordView) captcha.findViewById(R.id.grid_password_view)).setPassword(server.user().lastCode("61234567"));
        // Setting the full code is enough: no button is pressed, and after idle the captcha has
        // started the reset screen.
        TestApp.idle();

        ResetPasswordPasswordActivity reset = open(ResetPasswordPasswordActivity.class, shadowOf(captcha).getNextStartedActivity());
        AuthInputView password = reset.findViewById(R.id.password_et);
        // The set button stays disabled for a four-character mix and for eight letters alone. It
        // is enabled only for "abcd1234", eight characters of letters and digits.
        password.getEditText().setText("ab12");
        assertFalse(reset.findViewById(R.id.set_btn).isEnabled());
        password.getEditText().setText("abcdefgh");
        assertFalse(reset.findViewById(R.id.set_btn).isEnabled());
        password.getEditText().setText("abcd1234");
        assertTrue(reset.findViewById(R.id.set_btn).isEnabled());
        reset.findViewById(R.id.set_btn).performClick();
        TestApp.idle();
        // The server record holds CryptoUtil.encrypt of the new password. The comparison relies on
        // that call giving the same output each time.
        assertEquals(CryptoUtil.encrypt("abcd1234"), server.user().user("61234567").loginPwd);
        assertEquals(reset.getString(R.string.reset_login_password_success),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aForgottenFundPasswordIsRecoveredByACodeToThePhoneOrTheEmail() {
        // Both second-factor features are switched on, and configs are refreshed before login, so
        // the captcha screen offers a choice of where the code goes.
        server.config().setFeature("SETTING_LOGIN2FA_SMS_VERIFICATION", true);
        server.config().setFeature("SETTING_LOGIN2FA_MAIL_VERIFICATION", true);
        TestApp.refreshConfigs();
        UserArea.User user = server.user().register("852", "61234567");
        user.openAccount("F1001");
        // Giving the user an email makes the email route available on the captcha screen.
        user.email = "chan@example.hk";
        TestApp.login(server, "61234567");
        ModifyFundPasswordActivity modify = Robolectric.buildActivity(ModifyFundPasswordActivity.class).setup().get();
        modify.findViewById(R.id.link_tv).performClick();
        TestApp.idle();
        Intent request = shadowOf(modify).getNextStartedActivity();
        CaptchaActivity captcha = open(CaptchaActivity.class, request);
        TextView sentTo = captcha.findViewById(R.id.phone_number_tv);
        assertEquals("+852 61234567", sentTo.getText().toString());
        String smsCode = server.user().lastCode("61234567");
        GridPasswordView grid = captcha.findViewById(R.id.grid_password_view);
        // Picks a code that surely differs from the one sent: "111111" if the sent code is
        // "000000", otherwise "000000".
        grid.setPassword(smsCode.equals("000000") ? "111111" : "000000");
        TestApp.idle();
        assertEquals("Incorrect or expired verification code",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // Choosing item 0 of the list dialog moves the code to the email. After that, the shown
        // target no longer contains the phone, and the valid code is the one sent to the email
        // address.
        captcha.findViewById(R.id.tvOtherStyle).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        TestApp.idle();
        assertFalse(sentTo.getText().toString().contains("61234567"));
        grid.setPassword(server.user().lastCode("chan@example.hk"));
        TestApp.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(captcha).getResultCode());
        // Robolectric does not deliver activity results by itself, so the captcha's RESULT_OK is
        // passed to the modify screen here. The modify screen then finishes with RESULT_OK.
        shadowOf(modify).receiveResult(request, Activity.RESULT_OK, null);
        assertTrue(modify.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(modify).getResultCode());
    }
}
