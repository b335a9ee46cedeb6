/*
 * Robolectric tests of registration, invite codes, binding a phone to a broker account, and
 * organisation login. Each test ends in a logged-in state read from SingleManager, or in a
 * refusal. Screens are chained through the intents they start, and open asserts each intent's
 * target before building it. Codes are read from the stub server's last code for the phone.
 */
package com.fentalor.stock.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.fentalor.stock.R;
import com.fentalor.stock.TestApp;
import com.fentalor.stock.server.StubServer;
import com.fentalor.stock.server.UserArea;
import com.fentalor.stock.views.AuthInputView;
import com.fentalor.stock.views.GridPasswordView;
import com.fentalor.stock.views.PhoneInputView;
import com.yx.basic.common.SingleManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class RegisterAndBindJobTest {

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
        assertEquals(type.getName(), intent.getComponent().getClassName());
        A activity = Robolectric.buildActivity(type, intent).setup().get();
        TestApp.idle();
        return activity;
    }

    @Test
    public void anUnregisteredPhoneRegistersWithAnSmsCode() {
        // Registration starts from the password-reset phone step: an unregistered number gets a
        // dialog, and confirming it starts the captcha screen.
        ResetPasswordPhoneActivity step = Robolectric.buildActivity(ResetPasswordPhoneActivity.class).setup().get();
        ((PhoneInputView) step.findViewById(R.id.phone_number_et)).getEditText().setText("63333333");
        step.findViewById(R.id.next_btn).performClick();
        TestApp.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        CaptchaActivity captcha = open(CaptchaActivity.class, shadowOf(step).getNextStartedActivity());
        ((GridPasswordView) captcha.findViewById(R.id.grid_password_view)).setPassword(server.user().lastCode("63333333"));
        TestApp.idle();
        // The code alone both creates the server user and logs the app in.
        assertNotNull(server.user().user("63333333"));
        assertTrue(SingleManager.getUserInfo().isLogin());
        assertEquals("63333333", SingleManager.getUserInfo().getPhoneNumber());
    }

    @Test
    public void aRejectedInviteCodeIsMarkedAndAnAcceptedOneRecordedAtRegistration() {
        server.config().setFeature("INVITATION_CODE_SHOW", true);
        TestApp.refreshConfigs();
        // Runs computation-scheduler work synchronously, so the invite check finishes inside
        // TestApp.idle.
        RxJavaPlugins.setComputationSchedulerHandler(s -> Schedulers.trampoline());
        UserArea.User inviter = server.user().register("852", "61111111");
        ResetPasswordPhoneActivity step = Robolectric.buildActivity(ResetPasswordPhoneActivity.class).setup().get();
        ((PhoneInputView) step.findViewById(R.id.phone_number_et)).getEditText().setText("63333333");
        step.findViewById(R.id.next_btn).performClick();
        TestApp.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        CaptchaActivity captcha = open(CaptchaActivity.class, shadowOf(step).getNextStartedActivity());
        ((GridPasswordView) captcha.findViewById(R.id.grid_password_view)).setPassword(server.user().lastCode("63333333"));
        AuthInputView invite = captcha.findViewById(R.id.et_invite_code);
        // "INV0" matches no user's invite code, so confirming shows the message and creates no
        // user.
        invite.getEditText().setText("INV0");
        captcha.findViewById(R.id.bt_confirm).performClick();
        TestApp.idle();
        assertEquals(View.VISIBLE, captcha.findViewById(R.id.tv_invite_code_msg).getVisibility());
        assertNull(server.user().user("63333333"));

        // Editing the invite field hides the message again before the next confirm.
        invite.getEditText().setText(inviter.inviteCode);
        assertEquals(View.GONE, captcha.findViewById(R.id.tv_invite_code_msg).getVisibility());
        captcha.findViewById(R.id.bt_confirm).performClick();
        TestApp.idle();
        // The accepted code is stored on the new user as parentInvitationCode.
        assertEquals(inviter.inviteCode, server.user().user("63333333").parentInvitationCode);
    }

    @Test
    public void aPhoneOnTheRecordsIsBoundToTheAccountWithAnSmsCode() {
        UserArea.User user = server.user().register("852", "61234567");
        // The record gets the login id that the bind screen is opened with, plus the app's present
        // line colour, language and chart settings.
        user.loginUserId = "U8866";
        user.lineColorHk = SingleManager.getUserInfo().getLineColorHk();
        user.languageHk = SingleManager.getUserInfo().getLanguageHk();
        user.quoteChartHk = SingleManager.getUserInfo().getChartType();
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), LoginBindPhoneActivity.class)
                .putExtra("key_account", "U8866");
        LoginBindPhoneActivity bind = open(LoginBindPhoneActivity.class, intent);
        PhoneInputView phone = bind.findViewById(R.id.phone_et);
        phone.getEditText().setText("60000000");
        bind.findViewById(R.id.next_btn).performClick();
        TestApp.idle();
        // A number that is not the account's phone is refused with a toast, and no captcha screen
        // starts.
        assertEquals("This phone is not on the broker's records", ShadowToast.getTextOfLatestToast());

        phone.getEditText().setText("61234567");
        bind.findViewById(R.id.next_btn).performClick();
        TestApp.idle();
        Intent request = shadowOf(bind).getNextStartedActivity();
        // Binding uses service type 6; organisation login below uses type 5.
        assertEquals(6, request.getIntExtra(CaptchaActivity.KEY_SERVICE_TYPE, 0));
        CaptchaActivity captcha = open(CaptchaActivity.class, request);
        ((GridPasswordView) captcha.findViewById(R.id.grid_password_view)).setPassword(server.user().lastCode("61234567"));
        TestApp.idle();
        assertTrue(SingleManager.getUserInfo().isLogin());
        assertEquals("U8866", SingleManager.getUserInfo().getLoginUserId());
    }

    @Test
    public void anOrganisationLogsInFromTheLoginScreenWithAnSmsCode() {
        // userType 1 is what makes isOrg true after this user logs in.
        server.user().register("852", "64444444").userType = 1;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((AuthInputView) login.findViewById(R.id.phone_et)).getEditText().setText("64444444");
        login.findViewById(R.id.org_login_tv).performClick();
        Intent request = shadowOf(login).getNextStartedActivity();
        assertEquals(5, request.getIntExtra(CaptchaActivity.KEY_SERVICE_TYPE, 0));
        CaptchaActivity captcha = open(CaptchaActivity.class, request);
        String code = server.user().lastCode("64444444");
        GridPasswordView grid = captcha.findViewById(R.id.grid_password_view);
        // A code that surely differs from the sent one is refused with a toast and no login, and
        // the same captcha screen then takes the right code.
        grid.setPassword(code.equals("000000") ? "111111" : "000000");
        TestApp.idle();
        assertEquals("Incorrect or expired verification code", ShadowToast.getTextOfLatestToast());
        assertFalse(SingleManager.getUserInfo().isLogin());

        grid.setPassword(code);
        TestApp.idle();
        assertTrue(SingleManager.getUserInfo().isOrg());
        assertEquals(Activity.RESULT_OK, shadowOf(captcha).getResultCode());
        // The captcha's RESULT_OK is passed back by hand, and the login screen finishes on it.
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
    }
}
