/*
 * Tests the debug screen and its sub-pages: persisted switches, switching the server environment,
 * the info dialogs, the list of test web pages and the feature overrides. pick chooses an entry in
 * a MaterialDialog by calling its onItemSelected directly. row has the adapter create and bind a
 * holder, which gives the view for any position without a layout pass. One test sets the
 * stock.build system property to allow switching the environment; tearDown clears it, so every
 * other test sees it unset.
 */
package com.fentalor.stock.module.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fentalor.stock.R;
import com.fentalor.stock.TestApp;
import com.fentalor.stock.server.StubServer;
import com.fentalor.stock.views.CommonNextItemSwitchView;
import com.fentalor.stock.views.CommonNextItemView;
import com.fentalor.stock.views.TitleBar;
import com.fentalor.stock.utils.AppConfigManager;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.AppConnEnvMgr;
import com.yx.basic.common.Global;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.model.http.api.user.UserLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DebugJobTest {

    /**
     * Each id is a CommonNextItemSwitchView row; switchOf reaches its SwitchCompat as child 1, so
     * a change in the row's child order breaks these tests.
     */
    private static final int[] SWITCHES = {R.id.info_show_algrorithm_switch, R.id.tcp_connecting_toast_switch,
            R.id.captcha_switch, R.id.log_switch, R.id.ratels_switch, R.id.global_setting_switch,
            R.id.leak_canary_switch, R.id.quote_switch, R.id.proxy_switch};

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.start();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("stock.build");
        TestApp.stop(server);
    }

    private static DebugActivity open() {
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();
        TestApp.idle();
        return debug;
    }

    private static SwitchCompat switchOf(View row) {
        return (SwitchCompat) ((CommonNextItemSwitchView) row).getChildAt(1);
    }

    private static String latestMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString();
    }

    static void pick(MaterialDialog dialog, int position) {
        // A throwaway View stands for the clicked item, and the text comes from the dialog's own
        // items at that position.
        dialog.onItemSelected(dialog, new View(dialog.getContext()), position, dialog.getItems().get(position), false);
        TestApp.idle();
    }

    @Test
    public void everySwitchIsKeptAcrossARestart() throws Exception {
        DebugActivity debug = open();
        boolean[] flipped = new boolean[SWITCHES.length];
        for (int i = 0; i < SWITCHES.length; i++) {
            SwitchCompat sw = switchOf(debug.findViewById(SWITCHES[i]));
            flipped[i] = !sw.isChecked();
            sw.performClick();
        }
        // After the flip, logging and ratels both read false.
        assertFalse(Global.isLogOpen());
        assertFalse(Global.isRatelsOpen());
        for (String flag : new String[]{"logOpen", "ratelsOpen"}) {
            Field field = Global.class.getDeclaredField(flag);
            field.setAccessible(true);
            field.set(null, true);
        }
        // The two fields were forced to true, yet they stay false after Global.init, so init
        // reloads them from storage, where the flipped values were kept.
        Global.init(BaseApplication.get());
        assertFalse(Global.isLogOpen());
        assertFalse(Global.isRatelsOpen());
        DebugActivity again = open();
        for (int i = 0; i < SWITCHES.length; i++) {
            assertEquals(flipped[i], ((CommonNextItemSwitchView) again.findViewById(SWITCHES[i])).isChecked());
        }
    }

    @Test
    public void switchingBetweenSitAndUatLogsOutSilently() {
        // With stock.build set to "debug", the environment can be switched;
        // aReleaseBuildShowsTheEnvironmentButDoesNotSwitchIt runs without it.
        System.setProperty("stock.build", "debug");
        server.user().register("852", "61234567");
        TestApp.login(server, "61234567");
        DebugActivity debug = open();
        debug.findViewById(R.id.connect_env).performClick();
        assertTrue(latestMessage().startsWith("当前环境:PRD"));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        TestApp.idle();
        // Entry 1 of the environment list is UAT.
        pick((MaterialDialog) ShadowDialog.getLatestDialog(), 1);

        assertEquals("uat", AppConnEnvMgr.getCurrEnvValue());
        assertEquals("UAT", ((CommonNextItemView) debug.findViewById(R.id.connect_env)).getMessageTv().getText().toString());
        assertFalse(SingleManager.getUserInfo().isLogin());
        List<Integer> codes = new ArrayList<>();
        // A user request sent after the switch comes back with code 300101.
        new UserLoader().getUserInfoAggregation().subscribe(r -> codes.add(r.getCode()));
        TestApp.idle();
        assertEquals(300101, (int) codes.get(0));
    }

    @Test
    public void aReleaseBuildShowsTheEnvironmentButDoesNotSwitchIt() {
        DebugActivity debug = open();
        debug.findViewById(R.id.connect_env).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        info.findViewById(R.id.tv_confirm).performClick();
        TestApp.idle();
        // Confirming opens no further dialog, and the environment stays prd.
        assertEquals(info, ShadowDialog.getLatestDialog());
        assertEquals("prd", AppConnEnvMgr.getCurrEnvValue());
    }

    @Test
    public void theInfoRowsShowTheirDialogs() {
        server.user().register("852", "61234567");
        TestApp.login(server, "61234567");
        DebugActivity debug = open();
        debug.findViewById(R.id.version_info).performClick();
        // With stock.build unset, the version dialog reports a release compile mode.
        assertTrue(latestMessage().contains("编译模式:release"));

        debug.findViewById(R.id.user_id).performClick();
        assertTrue(latestMessage().startsWith("用户类型: 登录用户"));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        ClipboardManager clipboard = (ClipboardManager) debug.getSystemService(Context.CLIPBOARD_SERVICE);
        // Confirming the user dialog copies its message text to the clipboard.
        assertEquals(latestMessage(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        debug.findViewById(R.id.clear_language).performClick();
        assertEquals("确认清除本地多语言，需要重启应用？", latestMessage());

        debug.findViewById(R.id.h5_test).performClick();
        assertEquals(WebTestActivity.class.getName(),
                shadowOf(debug).getNextStartedActivity().getComponent().getClassName());
    }

    private static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static WebTestEditActivity editor(WebTestActivity list) {
        // The list opens the editor for a result; its intent is taken from the recorded request
        // and used to build the editor.
        return Robolectric.buildActivity(WebTestEditActivity.class,
                shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
    }

    private static void save(WebTestActivity list, WebTestEditActivity edit) {
        edit.findViewById(R.id.save_btn).performClick();
        // Robolectric does not route results itself, so the editor's result code and intent are
        // passed to the list by hand.
        shadowOf(list).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }

    private static RecyclerView pages() {
        // A fresh WebTestActivity reads the saved pages, so what it shows proves the change was
        // stored and not only shown.
        return Robolectric.buildActivity(WebTestActivity.class).setup().get().findViewById(R.id.recycler_view);
    }

    @Test
    public void aTestPageIsAddedEditedOpenedAndDeleted() {
        WebTestActivity list = Robolectric.buildActivity(WebTestActivity.class).setup().get();
        ((TitleBar) list.findViewById(R.id.title_bar)).getRightView().performClick();
        WebTestEditActivity edit = editor(list);
        ((EditText) edit.findViewById(R.id.name_et)).setText("Quotes");
        ((EditText) edit.findViewById(R.id.url_et)).setText("https://h5.example/quotes.html");
        ((CheckBox) edit.findViewById(R.id.titlebar_cb)).setChecked(false);
        save(list, edit);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // Unchecking titlebar_cb gives this description in the row and a hidden title bar in the
        // page opened below.
        assertEquals("隐藏TitleBar", ((TextView) row(rows, 0).findViewById(R.id.show_titlebar_desc_tv)).getText().toString());

        RecyclerView kept = pages();
        assertEquals(1, kept.getAdapter().getItemCount());
        View page = row(kept, 0);
        assertEquals("Quotes", ((TextView) page.findViewById(R.id.name_tv)).getText().toString());
        page.performClick();
        Intent open = shadowOf((WebTestActivity) kept.getContext()).getNextStartedActivity();
        DebugWebViewActivity web = Robolectric.buildActivity(DebugWebViewActivity.class, open).setup().get();
        assertEquals(View.GONE, web.findViewById(R.id.title_bar_layout).getVisibility());
        assertEquals("https://h5.example/quotes.html", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());

        row(rows, 0).performLongClick();
        // On the long-press menu, entry 0 edits the page and entry 1 deletes it.
        pick((MaterialDialog) ShadowDialog.getLatestDialog(), 0);
        edit = editor(list);
        assertEquals("Quotes", ((EditText) edit.findViewById(R.id.name_et)).getText().toString());
        ((EditText) edit.findViewById(R.id.name_et)).setText("Quotes 2");
        save(list, edit);
        assertEquals("Quotes 2", ((TextView) row(pages(), 0).findViewById(R.id.name_tv)).getText().toString());

        row(rows, 0).performLongClick();
        pick((MaterialDialog) ShadowDialog.getLatestDialog(), 1);
        // The deleted page is gone both from the live list and from a fresh one.
        assertEquals(0, rows.getAdapter().getItemCount());
        assertEquals(0, pages().getAdapter().getItemCount());
    }

    @Test
    public void featuresAreListedSearchedToggledAndSaved() throws Exception {
        FeatureSettingTestActivity page = Robolectric.buildActivity(FeatureSettingTestActivity.class).setup().get();
        RecyclerView list = page.findViewById(R.id.mode_radio_group);
        // The list starts with one row for each Feature value.
        assertEquals(Feature.values().length, list.getAdapter().getItemCount());
        ((EditText) page.findViewById(R.id.et_search)).setText("no us");
        // The search narrows the list to the single feature this test then toggles, the
        // NO_US_STOCK flag read back at the end.
        assertEquals(1, list.getAdapter().getItemCount());
        CommonNextItemSwitchView feature = row(list, 0).findViewById(R.id.feature_switch);
        assertFalse(feature.isChecked());
        // The click target is the row's feature_click view, not the switch itself.
        feature.getRootView().findViewById(R.id.feature_click).performClick();
        assertTrue(((CommonNextItemSwitchView) row(list, 0).findViewById(R.id.feature_switch)).isChecked());

        ((TitleBar) page.findViewById(R.id.public_radio)).getLeftView().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // Confirming saves the overrides, finishes the page and restarts the app with
        // FLAG_ACTIVITY_CLEAR_TASK.
        assertTrue(page.isFinishing());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK,
                shadowOf(page).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Field cached = AppConfigManager.class.getDeclaredField("debugNavigationConfig");
        cached.setAccessible(true);
        // Clearing the cached debug config makes the getter load it again, so the value comes from
        // what was saved.
        cached.set(null, null);
        assertEquals(Boolean.TRUE, AppConfigManager.INSTANCE.getDebugNavigationConfig().getFunction().get("NO_US_STOCK"));
    }
}
