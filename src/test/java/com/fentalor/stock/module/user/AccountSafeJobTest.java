/*
 * Exercises the account-security screen and the password, unregister, biometric and lock flows it
 * leads to, against a StubServer. setUp turns the SETTING_2FA feature on, refreshes configs and
 * registers one user who is not yet logged in. Each test shapes that user's fields and feature
 * flags, logs in, and only then opens a screen, because the screen reads them when it is set up.
 * Child screens are built from the Intent the parent started, and their results are handed back
 * with receiveResult. Checks look both at views and at the stub user's stored fields.
 */
package com.fentalor.stock.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.TestApp;
import com.fentalor.stock.common.secure.SecureManager;
import com.fentalor.stock.server.StubServer;
import com.fentalor.stock.server.UserArea;
import com.fentalor.stock.utils.CryptoUtil;
import com.fentalor.stock.views.AuthInputView;
import com.fentalor.stock.views.CommonNextItemView;
import com.fentalor.stock.views.CommonSettingItemSwitchView;
import com.fentalor.stock.views.GridPasswordView;
import com.yx.basic.common.SingleManager;

import biometric.BiometricLoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountSafeJobTest {

    private StubServer server;
    private UserArea.User user;

    @Before
    public void setUp() throws Exception {
        server = TestApp.start();
        // The flag is set before refreshConfigs so the app has it before any screen opens; later
        // tests add their own flags the same way.
        server.config().setFeature("SETTING_2FA", true);
        TestApp.refreshConfigs();
        user = server.user().register("852", "61234567");
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stop(server);
    }

    private static <A extends Activity> A open(Class<A> type) {
        A activity = Robolectric.buildActivity(type).setup().get();
        TestApp.idle();
        return activity;
    }

    private static <A extends Activity> A open(Class<A> type, Intent intent) {
        // The started Intent must target the expected class, so a wrong navigation fails here
        // instead of building a screen from a foreign Intent.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        A activity = Robolectric.buildActivity(type, intent).setup().get();
        TestApp.idle();
        return activity;
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString();
    }

    @Test
    public void rowsFollowTheUserAndTheFeatures() {
        // Fund account F1001 with authStatus true plus an authenticated user make the trade rows
        // show; set trade password is visible and modify hidden because no trade password exists
        // yet.
        user.openAccount("F1001").put("authStatus", true);
        user.authStatus = true;
        TestApp.login(server, "61234567");
        AccountSafeActivity safe = open(AccountSafeActivity.class);
        // The phone row keeps the area code and the first and last two digits, masking the rest.
        assertEquals("+852 61****67", ((CommonNextItemView) safe.findViewById(R.id.phone_number)).getMessageTv().getText().toString());
        assertEquals(safe.getString(R.string.no_bind), ((CommonNextItemView) safe.findViewById(R.id.modify_email)).getMessageTv().getText().toString());
        assertEquals(View.VISIBLE, safe.findViewById(R.id.layout_trade_setting).getVisibility());
        assertEquals(View.VISIBLE, safe.findViewById(R.id.set_trade_password).getVisibility());
        assertEquals(View.GONE, safe.findViewById(R.id.modify_trade_password).getVisibility());
        assertEquals(View.GONE, safe.findViewById(R.id.login_device_management).getVisibility());

        // With no login password stored, the modify row shows a dialog instead of opening the
        // modify screen.
        safe.findViewById(R.id.modify_login_password).performClick();
        Dialog noPassword = ShadowDialog.getLatestDialog();
        assertEquals(safe.getString(R.string.no_login_password), message(noPassword));

        // set there with the code sent on opening, once a mistyped code was refused
        noPassword.findViewById(R.id.tv_confirm).performClick();
        SetLoginPwdActivity set = open(SetLoginPwdActivity.class, shadowOf(safe).getNextStartedActivity());
        // lastCode reads the code the stub sent when the set screen opened.
        String code = server.user().lastCode("61234567");
        AuthInputView captcha = set.findViewById(R.id.captcha_et);
        // The wrong code always differs from the real one: 000000 is typed, unless the real code
        // is 000000, in which case 111111 is.
        captcha.getEditText().setText(code.equals("000000") ? "111111" : "000000");
        ((AuthInputView) set.findViewById(R.id.password_et)).getEditText().setText("abc12345x");
        set.findViewById(R.id.set_btn).performClick();
        TestApp.idle();
        // The refused code leaves the stub with no login password.
        assertNull(user.loginPwd);
        captcha.getEditText().setText(code);
        set.findViewById(R.id.set_btn).performClick();
        TestApp.idle();
        // The stub stores passwords as CryptoUtil.encrypt returns them, so the expected value is
        // built the same way.
        assertEquals(CryptoUtil.encrypt("abc12345x"), user.loginPwd);
    }

    @Test
    public void anOkFromAChildScreenRefreshesTheUserInfo() {
        user.openAccount("F1001").put("authStatus", true);
        user.authStatus = true;
        user.loginPwd = CryptoUtil.encrypt("abc12345");
        user.extendStatus = 1;
        TestApp.login(server, "61234567");
        AccountSafeActivity safe = open(AccountSafeActivity.class);
        // The trade password is added on the stub after the screen loaded, so only a refresh of
        // the user info can reveal it; the last assertions rely on that.
        user.tradePwd = CryptoUtil.encrypt("135790");

        safe.findViewById(R.id.modify_login_password).performClick();
        Intent request = shadowOf(safe).getNextStartedActivity();
        ModifyLoginPasswordActivity modify = open(ModifyLoginPasswordActivity.class, request);
        ((AuthInputView) modify.findViewById(R.id.first_et)).getEditText().setText("wrong123");
        ((AuthInputView) modify.findViewById(R.id.second_et)).getEditText().setText("new12345x");
        // first_et takes the old password and second_et the new one; a wrong old password is
        // refused with a toast.
        modify.findViewById(R.id.submit_btn).performClick();
        TestApp.idle();
        assertEquals("Incorrect login password", ShadowToast.getTextOfLatestToast());
        ((AuthInputView) modify.findViewById(R.id.first_et)).getEditText().setText("abc12345");
        modify.findViewById(R.id.submit_btn).performClick();
        TestApp.idle();
        assertEquals(CryptoUtil.encrypt("new12345x"), user.loginPwd);
        assertEquals(Activity.RESULT_OK, shadowOf(modify).getResultCode());

        // The OK result is handed back as the parent would receive it; the screen must then be
        // finishing, and the refreshed info must hold the trade password and show the modify row.
        shadowOf(safe).receiveResult(request, Activity.RESULT_OK, null);
        TestApp.idle();
        assertTrue(safe.isFinishing());
        assertTrue(SingleManager.getUserInfo().isTradePassword());
        assertEquals(View.VISIBLE, safe.findViewById(R.id.modify_trade_password).getVisibility());
    }

    @Test
    public void theTradePasswordIsSetWithThePinTypedTwice() {
        TestApp.login(server, "61234567");
        SetTradePwdActivity set = open(SetTradePwdActivity.class);
        GridPasswordView pin = set.findViewById(R.id.grid_password_view);
        // Two different PINs in a row are a mismatch: a dialog appears, and its confirm goes back
        // to the first step with nothing sent to the stub.
        pin.setPassword("135790");
        pin.setPassword("135791");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertEquals(set.getString(R.string.set_trade_password), ((TextView) set.findViewById(R.id.step_tv)).getText().toString());
        assertNull(user.tradePwd);

        pin.setPassword("246810");
        // The same PIN twice is sent, and idle() lets the reply store it and mark the user as
        // having a trade password.
        pin.setPassword("246810");
        TestApp.idle();
        assertEquals(CryptoUtil.encrypt("246810"), user.tradePwd);
        assertTrue(SingleManager.getUserInfo().isTradePassword());
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
    }

    @Test
    public void theTradePasswordIsChangedAfterTheOldPin() {
        user.tradePwd = CryptoUtil.encrypt("135790");
        TestApp.login(server, "61234567");
        ModifyTradePwdActivity modify = open(ModifyTradePwdActivity.class);
        GridPasswordView pin = modify.findViewById(R.id.grid_password_view);
        // A wrong old PIN brings up a dialog and leaves the stored trade password unchanged.
        pin.setPassword("111111");
        TestApp.idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(CryptoUtil.encrypt("135790"), user.tradePwd);

        // The right old PIN is checked against the stub first, hence the idle() before the new PIN
        // is typed twice.
        pin.setPassword("135790");
        TestApp.idle();
        pin.setPassword("246810");
        pin.setPassword("246810");
        TestApp.idle();
        assertEquals(CryptoUtil.encrypt("246810"), user.tradePwd);
        assertEquals(Activity.RESULT_OK, shadowOf(modify).getResultCode());
    }

    @Test
    public void unregisterIsRefusedWithABoundFundAccountElseDoneAfterAConfirm() {
        user.openAccount("F1001");
        TestApp.login(server, "61234567");
        AccountSafeActivity safe = open(AccountSafeActivity.class);
        // With a fund account bound, unregister shows only a refusal dialog and the user still
        // exists on the stub.
        safe.findViewById(R.id.un_register_account).performClick();
        assertEquals(safe.getString(R.string.un_register_binded_account_tip), message(ShadowDialog.getLatestDialog()));
        assertTrue(server.user().user("61234567") != null);

        // A second user with no fund account logs in instead; confirming the dialog deletes that
        // user on the stub, logs out and returns RESULT_OK.
        server.user().register("852", "62345678");
        TestApp.login(server, "62345678");
        safe = open(AccountSafeActivity.class);
        safe.findViewById(R.id.un_register_account).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        TestApp.idle();
        assertNull(server.user().user("62345678"));
        assertFalse(SingleManager.getUserInfo().isLogin());
        assertEquals(Activity.RESULT_OK, shadowOf(safe).getResultCode());
    }

    /**
     * The user lays a finger on the sensor for the prompt the app shows.
     */
    private static void touchSensor() {
        // The first idle() lets the app show its prompt; success is then reported for the current
        // session, and the second idle() delivers the callback.
        TestApp.idle();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        TestApp.idle();
    }

    @Test
    public void theBiometricLoginSwitchFollowsWhatTheDeviceAnswers() {
        server.config().setFeature("SETTING_LOGIN_BIOMETRICLOGIN", true);
        TestApp.refreshConfigs();
        TestApp.login(server, "61234567");
        // Login details for this phone are saved in the biometric manager before the screen opens.
        BiometricLoginManager.instance.saveLoginInfo(0, "852", "61234567", CryptoUtil.encrypt("abc12345"));
        ShadowBiometricManager device = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
        // When the device cannot authenticate, the switch row is hidden.
        device.setCanAuthenticate(false);
        AccountSafeActivity safe = open(AccountSafeActivity.class);
        assertEquals(View.GONE, safe.findViewById(R.id.biometric_login_switch).getVisibility());

        device.setCanAuthenticate(true);
        // the shadow answers canAuthenticate with a non-zero type as it stands: a sensor, no finger enrolled
        device.setAuthenticatorType(BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED);
        safe = open(AccountSafeActivity.class);
        CommonSettingItemSwitchView biometric = safe.findViewById(R.id.biometric_login_switch);
        // Turning the switch on with no finger enrolled shows a tip; confirming it opens the
        // system security settings and leaves the switch off.
        biometric.performClick();
        assertEquals(safe.getString(R.string.enable_biometric_setting_tip), message(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(safe).getNextStartedActivity().getAction());
        assertFalse(biometric.isChecked());

        // With type 0 authentication goes ahead: turning on takes two sensor touches before both
        // the switch and the manager are enabled, while turning off needs none.
        device.setAuthenticatorType(0);
        biometric.performClick();
        touchSensor();
        touchSensor();
        assertTrue(biometric.isChecked());
        assertTrue(BiometricLoginManager.instance.isEnabled());
        biometric.performClick();
        assertFalse(BiometricLoginManager.instance.isEnabled());
    }

    @Test
    public void theLockIsTurnedOnWithTheSensorAndItsIntervalChosen() {
        server.config().setFeature("SETTING_LOGIN_FACEFINGERPRINT", true);
        TestApp.refreshConfigs();
        TestApp.login(server, "61234567");
        AccountSafeActivity safe = open(AccountSafeActivity.class);
        CommonSettingItemSwitchView lock = safe.findViewById(R.id.lock_switch);
        // The interval row shows only once the lock is on.
        assertEquals(View.GONE, safe.findViewById(R.id.lock_interval).getVisibility());
        lock.performClick();
        touchSensor();
        assertTrue(SecureManager.instance.isLockEnabled());
        assertEquals(View.VISIBLE, safe.findViewById(R.id.lock_interval).getVisibility());

        safe.findViewById(R.id.lock_interval).performClick();
        RecyclerView times = ShadowDialog.getLatestDialog().findViewById(R.id.rv);
        // RecyclerView creates its item views only during layout, so the dialog's list is measured
        // and laid out by hand before getChildAt is used.
        times.measure(0, 0);
        times.layout(0, 0, 1080, 1920);
        assertEquals(5, times.getAdapter().getItemCount());
        // Item 1 of the 5 choices sets 600000 ms, that is 10 minutes; a freshly opened screen
        // shows the switch on and the interval as 10 minutes, so both outlive the screen.
        times.getChildAt(1).performClick();
        assertEquals(600000, SecureManager.instance.getLockInterval());
        safe = open(AccountSafeActivity.class);
        assertTrue(((CommonSettingItemSwitchView) safe.findViewById(R.id.lock_switch)).isChecked());
        assertEquals("10 " + safe.getString(R.string.minutes),
                ((CommonNextItemView) safe.findViewById(R.id.lock_interval)).getMessageTv().getText().toString());
    }

    @Test
    public void aTradePasswordChangeClearsTheTradeLockAndOffersItAgain() {
        server.config().setFeature("ORDER_FACEFINGERPRINT", true);
        TestApp.refreshConfigs();
        user.openAccount("F1001").put("authStatus", true);
        user.authStatus = true;
        user.tradePwd = CryptoUtil.encrypt("135790");
        TestApp.login(server, "61234567");
        // The trade lock is turned on before the screen opens, so its switch starts checked.
        SecureManager.instance.setBiometricEnabled(true);
        AccountSafeActivity safe = open(AccountSafeActivity.class);
        CommonSettingItemSwitchView tradeLock = safe.findViewById(R.id.trade_lock_switch);
        assertEquals(View.VISIBLE, tradeLock.getVisibility());
        assertTrue(tradeLock.isChecked());

        safe.findViewById(R.id.modify_trade_password).performClick();
        Intent request = shadowOf(safe).getNextStartedActivity();
        ModifyTradePwdActivity modify = open(ModifyTradePwdActivity.class, request);
        GridPasswordView pin = modify.findViewById(R.id.grid_password_view);
        pin.setPassword("135790");
        TestApp.idle();
        pin.setPassword("246810");
        pin.setPassword("246810");
        TestApp.idle();
        // Handing back the OK after the trade PIN change turns the trade lock off and offers to
        // set it again.
        shadowOf(safe).receiveResult(request, Activity.RESULT_OK, null);
        TestApp.idle();
        assertFalse(SecureManager.instance.isBiometricEnabled());
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals(safe.getString(R.string.need_to_reset_trade_biometric_lock_setting), message(offer));

        // Confirming the offer asks for the new trade PIN, then one sensor touch turns the lock
        // back on; the switch checked is still the one from the screen opened at the start.
        offer.findViewById(R.id.tv_confirm).performClick();
        TestApp.idle();
        ((GridPasswordView) ShadowDialog.getLatestDialog().findViewById(R.id.grid_password_view)).setPassword("246810");
        TestApp.idle();
        touchSensor();
        assertTrue(tradeLock.isChecked());
        assertTrue(SecureManager.instance.isBiometricEnabled());
    }
}
