/*
 * Drives the settings screens end to end against the StubServer that TestApp starts before each
 * test and stops after it, with a user registered and logged in where a test needs one. Each test
 * opens a screen through Robolectric, taps its views and idles with TestApp.idle so posted work
 * lands. It then checks up to three places a setting can live: the server's user record, the local
 * state under SingleManager and Global, and what the rebuilt screens show. The helpers open,
 * confirm and pickLanguage wrap the tap-then-idle steps the tests repeat.
 */
package com.fentalor.stock.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.TestApp;
import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.module.config.dialog.DomainSwitchBottomDialog;
import com.fentalor.stock.module.debug.DebugActivity;
import com.fentalor.stock.server.StubServer;
import com.fentalor.stock.views.CommonNextItemView;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.Global;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.utils.SkinUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import com.fentalor.stock.utils.MarketUtils;
import event.LineColorChangedEvent;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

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
     * Runs the activity through its whole start-up with setup() and then idles, so anything the
     * screen posts or loads on opening has arrived before a test reads its views.
     */
    private static SettingsActivity open() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TestApp.idle();
        return settings;
    }

    /**
     * Taps the confirm button of the most recently shown dialog, so it must follow the tap that
     * opened that dialog; the idle lets the confirmed action run before the caller checks
     * anything.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        TestApp.idle();
    }

    private static void pickLanguage(SettingsActivity settings, int position) {
        settings.findViewById(R.id.language_switch).performClick();
        // Takes the picker's list as the first child of list_container in the latest dialog, then
        // creates and binds a row by hand for the wanted position with view type 0 and taps its
        // text; in the test, position 0 gives the title "設定", 1 gives "设置" and 2 gives "Settings".
        RecyclerView list = (RecyclerView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.list_container)).getChildAt(0);
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        holder.itemView.findViewById(R.id.text_tv).performClick();
        TestApp.idle();
    }

    private static String title(SettingsActivity settings) {
        return ((TextView) settings.findViewById(R.id.title_bar_title)).getText().toString();
    }

    @Test
    public void aLoggedInUsersLanguageIsSavedOnTheServerThenLocallyAndTheAppRebuilt() {
        server.config().setFeature("SETTING_LANG_EN", true);
        server.config().setFeature("SETTING_LANG_SIMPLE", true);
        TestApp.refreshConfigs();
        server.user().register("852", "61234567");
        TestApp.login(server, "61234567");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.idle();
        assertEquals(3, Global.getAppLangType());

        SettingsActivity settings = open();
        // Position 2 maps to type 3, the type already in use as asserted above, so this pick
        // changes nothing and the screen is not finished.
        pickLanguage(settings, 2);
        assertFalse(settings.isFinishing());

        // Position 1 does change the language, so a newly opened settings screen shows "设置"; the
        // next pick is made on that fresh screen, not on the old one.
        pickLanguage(settings, 1);
        assertEquals("设置", title(open()));
        pickLanguage(settings = open(), 0);
        // Picking position 0 stores type 2 in three places, checked in this order: the server's
        // user record, Global and the cached UserInfo. The picking screen then finishes and a
        // MainActivity other than the first is live, which is how the app is rebuilt.
        assertEquals(2, server.user().user("61234567").languageHk);
        assertEquals(2, Global.getAppLangType());
        assertEquals(2, SingleManager.getUserInfo().getLanguageHk());
        assertTrue(settings.isFinishing());
        assertTrue(BaseApplication.get().getLiveActivityList().stream()
                .anyMatch(a -> a instanceof MainActivity && a != main));
        assertEquals("設定", title(open()));
        // Position 2 again, back to type 3 and the English title.
        pickLanguage(open(), 2);
        assertEquals("Settings", title(open()));
        // the next start is in the language picked, whatever the device's
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        // Running the application's onCreate again acts as a fresh start; with the device locale
        // set to simplified Chinese the type stays 3, so the stored choice wins over the locale.
        BaseApplication.get().onCreate();
        assertEquals(3, Global.getAppLangType());
    }

    @Test
    public void theNightSkinPickedOnTheFirstRunDarkensTheScreensAndWhiteInSettingsTakesItBack() {
        // Taps theme_setting on the first-run screen, then night_skin_iv in the dialog it opens;
        // the idle lets the skin change and the screen's rebuild run.
        InitSettingActivity init = Robolectric.buildActivity(InitSettingActivity.class).setup().get();
        init.findViewById(R.id.theme_setting).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.night_skin_iv).performClick();
        TestApp.idle();
        assertTrue(SkinUtil.isSkinNightMode());
        // the screen is rebuilt in the night colours, and its skin handler darkens the status bar
        InitSettingActivity night = latest(InitSettingActivity.class);
        // assertNotSame shows the screen was replaced by a new instance rather than recoloured in
        // place.
        assertNotSame(init, night);
        assertEquals(night.getString(R.string.night_skin), ((CommonNextItemView) night.findViewById(R.id.theme_setting)).getMessageTv().getText().toString());
        assertNotEquals(Color.WHITE, night.getColor(R.color.colorForeground));
        assertEquals(night.getColor(R.color.colorForeground), night.getWindow().getStatusBarColor());
        // the detail page's bottom bar darkens too, and the blue links read on the night background
        int nightBar = bottomBar(night);
        // ColorUtils.calculateContrast gives a ratio between 1 and 21; 4.5 is the floor required
        // of the primary colour against the night foreground.
        assertTrue(ColorUtils.calculateContrast(night.getColor(R.color.colorPrimary), night.getColor(R.color.colorForeground)) >= 4.5);

        // The first row in option_container of the skin page picks white, as the checks after it
        // show: night mode goes off, the latest first-run screen's foreground is white again and
        // the bottom bar no longer has the night colour.
        Robolectric.buildActivity(SkinSettingActivity.class).setup().get()
                .<ViewGroup>findViewById(R.id.option_container).getChildAt(0).performClick();
        TestApp.idle();
        assertFalse(SkinUtil.isSkinNightMode());
        assertEquals(Color.WHITE, latest(InitSettingActivity.class).getColor(R.color.colorForeground));
        assertNotEquals(bottomBar(latest(InitSettingActivity.class)), nightBar);
    }

    /**
     * Inflates view_stock_bottom without a parent under the given screen's context, so its colours
     * resolve with that screen's skin; the cast requires the layout's background to be a plain
     * ColorDrawable.
     */
    private static int bottomBar(Activity screen) {
        return ((ColorDrawable) LayoutInflater.from(screen).inflate(R.layout.view_stock_bottom, null).getBackground()).getColor();
    }

    /**
     * Filters the live-activity list down to the given type with removeIf and returns the last
     * match; with no live instance of the type, get(-1) throws.
     */
    private static <T> T latest(Class<T> type) {
        List<Activity> live = BaseApplication.get().getLiveActivityList();
        live.removeIf(a -> !type.isInstance(a));
        return type.cast(live.get(live.size() - 1));
    }

    @Test
    public void theQuoteColourIsKeptOnlyWhenTheServerTakesIt() {
        server.user().register("852", "61234567");
        TestApp.login(server, "61234567");
        List<LineColorChangedEvent> events = new ArrayList<>();
        // Records every LineColorChangedEvent sent on the RxBus from here on, so the list size
        // counts how often a colour change was announced.
        SingleManager.getRxBus().toObservable(LineColorChangedEvent.class).subscribe(events::add);
        SettingsActivity settings = open();

        settings.findViewById(R.id.quote_color).performClick();
        // item2_layout picks the scheme labelled red_rise_and_fall_green; it reaches the server as
        // lineColorHk 1, is copied into UserInfo and raises one event, and a positive change of
        // 0.5 then takes the rise colour.
        ShadowDialog.getLatestDialog().findViewById(R.id.item2_layout).performClick();
        TestApp.idle();
        assertEquals(1, server.user().user("61234567").lineColorHk);
        assertEquals(1, SingleManager.getUserInfo().getLineColorHk());
        assertEquals(1, events.size());
        assertEquals(settings.getColor(R.color.rise), MarketUtils.getPriceColor(0.5));
        assertEquals(settings.getString(R.string.red_rise_and_fall_green),
                ((CommonNextItemView) settings.findViewById(R.id.quote_color)).getMessageTv().getText().toString());

        // Ends the session with a logout call whose result is ignored; the screen stays open and
        // the local UserInfo still holds colour 1.
        new UserLoader().logout().subscribe(r -> { });
        settings.findViewById(R.id.quote_color).performClick();
        // item1_layout would pick the other scheme, but with the user logged out the change is not
        // kept: the server record and the local copy stay at 1, no second event is sent, and the
        // toast reads "User not logged in".
        ShadowDialog.getLatestDialog().findViewById(R.id.item1_layout).performClick();
        TestApp.idle();
        assertEquals(1, server.user().user("61234567").lineColorHk);
        assertEquals(1, SingleManager.getUserInfo().getLineColorHk());
        assertEquals(1, events.size());
        assertEquals("User not logged in", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCacheIsClearedAfterAConfirm() throws Exception {
        // An old download in Global.DOWNLOAD_DIR, with the folder made if it is missing, gives the
        // clearing something to delete.
        File downloaded = new File(Global.DOWNLOAD_DIR, "old.apk");
        downloaded.getParentFile().mkdirs();
        downloaded.createNewFile();
        SettingsActivity settings = open();
        settings.findViewById(R.id.clear_cache).performClick();
        confirm();
        // Queues a countDown with executeInSingle after the confirm and waits for it, relying on
        // that executor to reach the clearing first; the idle after it runs what is pending on the
        // main thread before the file and the toast are checked.
        CountDownLatch done = new CountDownLatch(1);
        SingleManager.getThreadPool().executeInSingle(done::countDown);
        done.await();
        TestApp.idle();
        assertFalse(downloaded.exists());
        assertEquals(settings.getString(R.string.clear_cache_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tenQuickTapsOnTheTitleShowTheDebugRowWhichOpensTheDebugPage() {
        SettingsActivity settings = open();
        View title = settings.findViewById(R.id.title_bar_title);
        View debugRow = settings.findViewById(R.id.debug_info);
        // Nine taps leave the debug row hidden and the tenth shows it; a settings screen opened
        // afterwards shows it at once, so the unlock outlives the screen it was made on.
        for (int i = 0; i < 9; i++) {
            title.performClick();
        }
        assertEquals(View.GONE, debugRow.getVisibility());
        title.performClick();
        assertEquals(View.VISIBLE, debugRow.getVisibility());
        assertEquals(View.VISIBLE, open().findViewById(R.id.debug_info).getVisibility());

        // Tapping the row starts DebugActivity, which is then built on its own to check that it
        // sets up without an exception.
        debugRow.performClick();
        assertEquals(DebugActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        Robolectric.buildActivity(DebugActivity.class).setup();
    }

    @Test
    public void smartSortAndTheDomainSwitchRow() {
        // The server's domainSwitch flag is set before the screen opens, and with it on the
        // domain_switch row is shown.
        server.config().domainSwitch = true;
        SettingsActivity settings = open();
        ((SwitchCompat) settings.findViewById(R.id.smart_sort_switch)).setChecked(true);
        // Checking the switch in code is enough for the change to reach the stock manager, with no
        // idle needed.
        assertTrue(SingleManager.getOptStockManager().isSmartSort());

        View domainRow = settings.findViewById(R.id.domain_switch);
        assertEquals(View.VISIBLE, domainRow.getVisibility());
        domainRow.performClick();
        TestApp.idle();
        // After an idle, the domain row's tap has put a DomainSwitchBottomDialog as the screen's
        // first fragment.
        assertTrue(settings.getSupportFragmentManager().getFragments().get(0) instanceof DomainSwitchBottomDialog);
    }

    @Test
    public void logoutAfterAConfirmThenAGuestLogin() {
        server.user().register("852", "61234567");
        TestApp.login(server, "61234567");
        // A logged-in user has XUid 0; after the confirmed logout the logout row is hidden at once
        // and a nonzero XUid is set, which comes with the guest login that follows.
        assertEquals(0L, SingleManager.getUserInfo().getXUid());
        SettingsActivity settings = open();
        View logout = settings.findViewById(R.id.logout_tv);
        assertEquals(View.VISIBLE, logout.getVisibility());
        logout.performClick();
        confirm();
        assertFalse(SingleManager.getUserInfo().isLogin());
        assertEquals(View.GONE, logout.getVisibility());
        assertNotEquals(0L, SingleManager.getUserInfo().getXUid());
        // The guest session does not unlock the user-info call: it answers 300101, the same code
        // HttpManagerTest gets with no login at all.
        List<Integer> codes = new ArrayList<>();
        new UserLoader().getUserInfoAggregation().subscribe(r -> codes.add(r.getCode()));
        TestApp.idle();
        assertEquals(300101, (int) codes.get(0));
    }
}
