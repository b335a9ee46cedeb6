/*
 * Holds the setup that every job test shares, built around one StubServer per test. start wipes
 * process-wide state left by earlier tests, makes io-scheduled RxJava work run on the calling
 * thread, starts the server, clears the login and fetches configs; stop shuts the server down and
 * undoes the RxJava hook. Because io work runs inline, a subscribe call has made its request
 * before it returns, and idle then delivers what was posted to the main thread. A test calls start
 * first, refreshConfigs after any feature change, login only for a user already registered on the
 * server, and stop last.
 */
package com.fentalor.stock;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatDelegate;

import com.fentalor.stock.server.StubServer;
import com.fentalor.stock.utils.AppConfigManager;
import com.fentalor.stock.utils.CryptoUtil;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserInfo;
import com.yx.basic.model.optstock.OptStockManager;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.request.CaptchaLoginRequestBody;
import com.yx.basic.model.http.api.user.request.CaptchaRequestBody;
import com.yx.basic.model.http.api.user.response.LoginResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * What the tests share: the stand-in started as the app would find it (its configs fetched, no
 * one logged in), synchronous io, and a user logged in through the stand-in as the login screen
 * would do it.
 */
public final class TestApp {

    private TestApp() {
    }

    public static StubServer start() throws Exception {
        // Trampoline runs io-scheduled work at once on the calling thread; RxJavaPlugins.reset in
        // stop removes this handler.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // Has to run before the server starts and before any screen is built, so the new test does
        // not get the services of earlier ones.
        forgetScreensOfEarlierTests();
        StubServer server = StubServer.start();
        // Each test starts logged out, even when the preferences still hold an earlier login,
        // unless it calls login.
        SingleManager.getUserInfo().clearUserInfo();
        refreshConfigs();
        return server;
    }

    /**
     * The app-wide services outlive a test's screens, which are never destroyed: the watchlist's
     * quote listeners of earlier tests are dropped, the event bus they listen on is a new one, and so
     * is the user's local state, read again from this test's preferences.
     */
    private static void forgetScreensOfEarlierTests() throws Exception {
        // The fields are found by their private names, so renaming one in the app makes setup
        // throw NoSuchFieldException.
        Field listeners = OptStockManager.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(SingleManager.getOptStockManager())).clear();
        for (String service : new String[]{"rxBus", "userInfo"}) {
            Field field = SingleManager.class.getDeclaredField(service);
            field.setAccessible(true);
            // The fields are static, so the target passed to set is null.
            field.set(null, null);
        }
        // AppCompat would rebuild them on a night mode change
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
    }

    public static void stop(StubServer server) throws Exception {
        server.shutdown();
        // Removes the io handler and any other RxJava hooks, so the next test starts from the
        // library defaults.
        RxJavaPlugins.reset();
    }

    /**
     * Fetches the navigation config and the broker's info anew, as the app does at its start.
     */
    public static void refreshConfigs() {
        // The empty callback ignores completion; the idle that follows delivers the results posted
        // to the main looper.
        AppConfigManager.INSTANCE.refreshConfigs(() -> { });
        idle();
    }

    public static void idle() {
        // Runs only tasks already due on the main looper; delayed tasks need idleFor or tick.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs what the clock (the computation scheduler) holds due, with the main looper idle around it.
     */
    public static void tick(TestScheduler clock) {
        idle();
        clock.triggerActions();
        // The first idle lets main-thread work schedule onto the clock, triggerActions runs what
        // is due, and this idle delivers the results it posted back.
        idle();
    }

    /**
     * Logs the phone in with an SMS code from the stand-in.
     */
    public static UserInfo login(StubServer server, String phone) {
        // The first request makes the server record an SMS code for the phone; that code is read
        // back before the login.
        CaptchaRequestBody send = new CaptchaRequestBody();
        send.setAreaCode("852");
        send.setType(105);
        send.setPhoneNumber(CryptoUtil.encrypt(phone));
        List<BaseResponse<?>> answers = new ArrayList<>();
        new UserLoader().getCaptcha(send).subscribe(answers::add);
        CaptchaLoginRequestBody body = new CaptchaLoginRequestBody();
        body.setAreaCode("852");
        body.setPhoneNumber(CryptoUtil.encrypt(phone));
        // Delivers the captcha answer, so the code the server recorded for this phone is there to
        // read.
        idle();
        body.setCaptcha(server.user().lastCode(phone));
        new UserLoader().phoneCaptchaLoginAggregation(body).subscribe(answers::add);
        idle();
        // Index 1 is the login answer because the captcha answer was added first; the cast fails
        // if either request delivered nothing.
        LoginResponse login = (LoginResponse) answers.get(1).getData();
        // Hands the response to the user manager as the login screen does, which fills the shared
        // UserInfo returned below.
        SingleManager.getUserManager().login(login);
        idle();
        return SingleManager.getUserInfo();
    }
}
