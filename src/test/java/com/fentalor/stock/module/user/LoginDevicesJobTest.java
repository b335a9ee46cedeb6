/*
 * Robolectric tests of the login device list, the device detail screen and the device rename
 * screen. setUp registers a user with one other device and two login-log entries for it, then logs
 * in, so the list shows that device and the device running the test. The detail helper taps a list
 * row and opens the detail screen from the started intent. The user field is the server's own
 * record, read after screen actions to see logouts and renames.
 */
package com.fentalor.stock.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.fentalor.stock.server.Envelope.map;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.TestApp;
import com.fentalor.stock.server.StubServer;
import com.fentalor.stock.server.UserArea;
import com.fentalor.stock.views.AuthInputView;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.utils.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;

@RunWith(RobolectricTestRunner.class)
public class LoginDevicesJobTest {

    private StubServer server;
    /**
     * The server-side record of the logged-in user; assertions read its devices map after screen
     * actions.
     */
    private UserArea.User user;

    @Before
    public void setUp() throws Exception {
        server = TestApp.start();
        user = server.user().register("852", "61234567");
        user.devices.put("other-phone", map("deviceID", "other-phone", "deviceName", "Old phone", "deviceInfo", "Pixel", "loginTime", "2026-03-04 10:00:00"));
        // The log entries are added oldest first, so the newest-first order checked below comes
        // from the app or the server, not from insertion order.
        user.loginLog.add(map("deviceId", "other-phone", "createTime", "2026-01-02 09:00:00", "ipDetails", "Kowloon"));
        user.loginLog.add(map("deviceId", "other-phone", "createTime", "2026-03-04 10:00:00", "ipDetails", "Central"));
        TestApp.login(server, "61234567");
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

    private static LoginDeviceDetailActivity detail(LoginDeviceManagementActivity list, int row) {
        ((ViewGroup) list.findViewById(R.id.option_container)).getChildAt(row).performClick();
        return open(LoginDeviceDetailActivity.class, shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void aDevicesLoginsShowNewestFirstAndAnotherDeviceIsLoggedOutAfterAConfirm() {
        LoginDeviceManagementActivity list = Robolectric.buildActivity(LoginDeviceManagementActivity.class).setup().get();
        TestApp.idle();
        // Two rows: row 0 is the other device, and row 1 is the current device added by login.
        assertEquals(2, ((ViewGroup) list.findViewById(R.id.option_container)).getChildCount());
        LoginDeviceDetailActivity old = detail(list, 0);
        assertEquals("Old phone", ((TextView) old.findViewById(R.id.name)).getText().toString());
        ViewGroup history = old.findViewById(R.id.login_history);
        // Newest first: row 0 holds the March time, and row 1 holds the January entry's place,
        // Kowloon.
        assertEquals("2026-03-04 10:00:00", ((TextView) history.getChildAt(0).findViewById(R.id.other_record_time)).getText().toString());
        assertEquals("Kowloon", ((TextView) history.getChildAt(1).findViewById(R.id.other_record_place)).getText().toString());

        old.findViewById(R.id.logout_this_device).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        TestApp.idle();
        // A confirmed logout removes the device from the server record, and the detail screen sets
        // RESULT_OK for the list.
        assertFalse(user.devices.containsKey("other-phone"));
        assertEquals(Activity.RESULT_OK, shadowOf(old).getResultCode());

        // a session ended elsewhere: the history's refusal is told and the screen stays
        List<Throwable> crashes = new ArrayList<>();
        // Errors that reach RxJava's global handler are collected instead of crashing the test, so
        // the assertion below can print them.
        RxJavaPlugins.setErrorHandler(crashes::add);
        // Ends the session through UserLoader directly, outside any screen, so the next
        // login-history request is refused.
        new UserLoader().logout().subscribe(answer -> { });
        TestApp.idle();
        ViewGroup refused = detail(list, 0).findViewById(R.id.login_history);
        // The refusal must surface as a toast with the server's message and an empty history, with
        // no error left undelivered.
        assertTrue(crashes.toString(), crashes.isEmpty());
        assertEquals("User not logged in", ShadowToast.getTextOfLatestToast());
        assertEquals(0, refused.getChildCount());
    }

    @Test
    public void theCurrentDeviceIsRenamed() {
        LoginDeviceManagementActivity list = Robolectric.buildActivity(LoginDeviceManagementActivity.class).setup().get();
        TestApp.idle();
        // Row 1 is the current device; here, tapping its name opens the rename screen.
        LoginDeviceDetailActivity current = detail(list, 1);
        current.findViewById(R.id.name).performClick();
        Intent request = shadowOf(current).getNextStartedActivity();
        DeviceNameModificationActivity rename = open(DeviceNameModificationActivity.class, request);
        ((AuthInputView) rename.findViewById(R.id.first_et)).getEditText().setText("Ann's phone");
        rename.findViewById(R.id.submit_btn).performClick();
        TestApp.idle();
        // The server keys the current device by AppUtils.getDeviceId of the application.
        String id = AppUtils.getDeviceId(RuntimeEnvironment.getApplication());
        assertEquals("Ann's phone", user.devices.get(id).get("deviceName"));
        // The rename screen's result intent is passed back to the detail screen, which then shows
        // the new name.
        shadowOf(current).receiveResult(request, Activity.RESULT_OK, shadowOf(rename).getResultIntent());
        assertEquals("Ann's phone", ((TextView) current.findViewById(R.id.name)).getText().toString());
    }
}
