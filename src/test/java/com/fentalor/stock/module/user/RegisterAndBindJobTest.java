package com.fentalor.stock.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.fentalor.stock.R;
import com.fentalor.stock.TestApp;
import com.fentalor.stock.server.StubServer;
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
        ResetPasswordPhoneActivity step = Robolectric.buildActivity(ResetPasswordPhoneActivity.class).setup().get();
        ((PhoneInputView) step.findViewById(R.id.phone_number_et)).getEditText().setText("63333333");
        step.findViewById(R.id.next_btn).performClick();
        TestApp.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        CaptchaActivity captcha = open(CaptchaActivity.class, shadowOf(step).getNextStartedActivity());
        ((GridPasswordView) captcha.findViewById(R.id.grid_password_view)).setPassword(server.user().lastCode("63333333"));
        TestApp.idle();
        assertNotNull(server.user().user("63333333"));
        assertTrue(SingleManager.getUserInfo().isLogin());
        assertEquals("63333333", SingleManager.getUserInfo().getPhoneNumber());
    }

    @Test
    public void aPhoneOnTheRecordsIsBoundToTheAccountWithAnSmsCode() {
        server.user().register("852", "61234567").loginUserId = "U8866";
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), LoginBindPhoneActivity.class)
                .putExtra("key_account", "U8866");
        LoginBindPhoneActivity bind = open(LoginBindPhoneActivity.class, intent);
        PhoneInputView phone = bind.findViewById(R.id.phone_et);
        phone.getEditText().setText("60000000");
        bind.findViewById(R.id.next_btn).performClick();
        TestApp.idle();
        assertEquals("This phone is not on the broker's records", ShadowToast.getTextOfLatestToast());

        phone.getEditText().setText("61234567");
        bind.findViewById(R.id.next_btn).performClick();
        TestApp.idle();
        Intent request = shadowOf(bind).getNextStartedActivity();
        assertEquals(6, request.getIntExtra(CaptchaActivity.KEY_SERVICE_TYPE, 0));
        CaptchaActivity captcha = open(CaptchaActivity.class, request);
        ((GridPasswordView) captcha.findViewById(R.id.grid_password_view)).setPassword(server.user().lastCode("61234567"));
        TestApp.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        TestApp.idle();
        assertTrue(SingleManager.getUserInfo().isLogin());
        assertEquals("U8866", SingleManager.getUserInfo().getLoginUserId());
    }
}
