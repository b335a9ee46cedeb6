/*
 * Opens the common web page screen on a URL and drives it through its JavaScript bridge, the way a
 * page would. The bridge is the object the web view registered under the name YXJSBridge, read
 * back through Robolectric's shadow and cast to YXWebView; its postMessage takes a command and an
 * argument. Commands are sent in pairs and one idle runs them, then the title bar and the screen's
 * state are checked.
 */
package com.fentalor.stock.module.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.fentalor.stock.R;
import com.fentalor.stock.TestApp;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.common.webview.JSActionEvent;
import com.yx.basic.common.webview.YXWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebPageActionsTest {

    @Test
    public void aPageSetsTheTitleHidesTheTitleBarAndClosesItsScreen() {
        Intent intent = new Intent().putExtra(CommonWebViewActivity.KEY_URL, "https://h5.example/fees.html");
        // The explicit component names the app package and the screen class, matching the activity
        // Robolectric builds from this intent.
        intent.setClassName("com.fentalor.stock", CommonWebViewActivity.class.getName());
        CommonWebViewActivity page = Robolectric.buildActivity(CommonWebViewActivity.class, intent).setup().get();
        YXWebView bridge = (YXWebView) shadowOf((YXWebView) page.findViewById(R.id.web_view)).getJavascriptInterface("YXJSBridge");

        bridge.postMessage(JSActionEvent.COMMAND_SET_TITLE, "Fees");
        bridge.postMessage(JSActionEvent.COMMAND_HIDE_TITLEBAR, "");
        TestApp.idle();
        assertEquals("Fees", ((TitleBar) page.findViewById(R.id.title_bar)).getTitleView().getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.title_bar_layout).getVisibility());

        bridge.postMessage(JSActionEvent.COMMAND_SHOW_TITLEBAR, "");
        // Showing the bar just before closing proves that both commands of a pair take effect, in
        // order, within one idle.
        bridge.postMessage(JSActionEvent.COMMAND_CLOSE_WEBVIEW, "");
        TestApp.idle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.title_bar_layout).getVisibility());
        assertTrue(page.isFinishing());
    }
}
