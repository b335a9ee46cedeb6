/*
 * Tests where SplashActivity leads at start: through the first-run settings on the first start,
 * straight to MainActivity later, with a splash ad cached from the StubServer and shown on a later
 * start, and with offline web packages updated from the server. launch builds the splash screen,
 * drains the main looper and returns the first intent it started. State that persists in the app,
 * such as first-run completion, the cached ad and unpacked pages, carries over between launches
 * within a test, which is what the later steps rely on.
 */
package com.fentalor.stock.enter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.fentalor.stock.R;
import com.fentalor.stock.TestApp;
import com.fentalor.stock.module.user.InitSettingActivity;
import com.fentalor.stock.server.StubServer;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.yx.basic.common.Global;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.ratels.WebConfig;
import com.yx.basic.utils.FileUtils;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.fentalor.stock.server.Envelope.map;

@RunWith(RobolectricTestRunner.class)
public class LaunchJobTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.start();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stop(server);
    }

    private Intent launch(Intent intent) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        TestApp.idle();
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void theFirstStartGoesThroughTheFirstRunSettingsALaterOneStraightToTheMainScreen() {
        Uri link = Uri.parse("fentaLor-goto://main");
        // The deep link and the zaldavex_push_id extra must survive the detour through the
        // first-run settings.
        Intent first = launch(new Intent(Intent.ACTION_MAIN).setData(link).putExtra("zaldavex_push_id", "7"));
        assertEquals(InitSettingActivity.class.getName(), first.getComponent().getClassName());

        InitSettingActivity init = Robolectric.buildActivity(InitSettingActivity.class, first).setup().get();
        // The switch acts at once on the watchlist manager, so reading the value before and after
        // the click shows the toggle.
        boolean smartSort = SingleManager.getOptStockManager().isSmartSort();
        ((SwitchCompat) init.findViewById(R.id.smart_sort_switch)).performClick();
        assertEquals(!smartSort, SingleManager.getOptStockManager().isSmartSort());
        init.findViewById(R.id.btn_confirm).performClick();
        Intent main = shadowOf(init).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(link, main.getData());
        assertEquals("7", main.getStringExtra("zaldavex_push_id"));
        assertTrue(init.isFinishing());

        // Finishing the first-run settings is remembered, so this start skips them.
        Intent later = launch(new Intent(Intent.ACTION_MAIN));
        assertEquals(MainActivity.class.getName(), later.getComponent().getClassName());
    }

    private void addSplashAd(int id) {
        // Both the image and the jump URL point at the server, and the effective start and end
        // enclose the current time, so the ad is valid.
        server.marketing().splashAds.add(map("id", id, "createTime", "2026-12-01 09:00:00",
                "effectiveStart", "2026-01-01 00:00:00", "effectiveEnd", "2099-01-01 00:00:00",
                "imageUrl", server.url() + "/marketing-server/api/splash.png", "jumpType", 3,
                "jumpUrl", server.url() + "/promo.html"));
    }

    @Test
    public void aCachedSplashAdInItsPeriodShowsOnceADayAndATapFollowsItsLink() {
        addSplashAd(1);
        // the first start only caches the ad
        launch(new Intent(Intent.ACTION_MAIN));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestApp.idle();
        View ad = splash.findViewById(R.id.iv_splash);
        assertEquals(View.VISIBLE, ad.getVisibility());
        // A tap on a visible ad starts both the web page for its jumpUrl and the main screen.
        ad.performClick();
        // the main screen opens, and the ad's page over it
        Intent page = shadowOf(splash).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.toUri(0).contains("promo.html"));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // A second start the same day hides the ad and goes straight to the main screen.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestApp.idle();
        assertEquals(View.GONE, again.findViewById(R.id.iv_splash).getVisibility());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingWhileTheSplashAdShowsOpensNothingAfterIt() {
        addSplashAd(2);
        launch(new Intent(Intent.ACTION_MAIN));
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        TestApp.idle();
        assertEquals(View.VISIBLE, splash.get().findViewById(R.id.iv_splash).getVisibility());
        // Back, then destroy, while the ad shows; three seconds of looper time would run any
        // delayed navigation, and none may start.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void theOfflineWebPackagesUpdateAtStartWhenTheSwitchIsOn() throws Exception {
        File page = new File(WebConfig.PATH_ROOT, "trade/index.html");
        // Package updates at start run only while the ratels switch is on.
        Global.setRatelsOpen(true);
        server.webPackages().publish("trade", "1.0.0", "<p>v1</p>");
        launch(new Intent(Intent.ACTION_MAIN));
        assertEquals("<p>v1</p>", FileUtils.readStringFromFile(page));

        server.webPackages().publish("trade", "1.0.1", "<p>v2</p>");
        launch(new Intent(Intent.ACTION_MAIN));
        assertEquals("<p>v2</p>", FileUtils.readStringFromFile(page));

        Global.setRatelsOpen(false);
        server.webPackages().withdraw("trade");
        // With the switch off, a withdrawn package is left on disk; the next start with the switch
        // on removes the page.
        launch(new Intent(Intent.ACTION_MAIN));
        assertTrue(page.exists());
        Global.setRatelsOpen(true);
        launch(new Intent(Intent.ACTION_MAIN));
        assertFalse(page.exists());
    }
}
