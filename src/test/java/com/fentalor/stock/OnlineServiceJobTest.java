/*
 * Robolectric test of the customer-service route from the trade-password screen. Tapping service
 * opens a dialog of service rows, and the first row starts the online-service page. The test
 * checks that the web page's URL points at the stub server's chat page and carries a valid
 * signature. The signature must equal SignUtil over the URL's nonce, timestamp and web token
 * joined with the server's IM user key. The fund account of the logged-in user rides along as a
 * query parameter.
 */
package com.fentalor.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.module.user.OnlineServiceActivity;
import com.fentalor.stock.module.user.TradePwdIdentifyActivity;
import com.fentalor.stock.server.StubServer;
import com.fentalor.stock.utils.SignUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OnlineServiceJobTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.start();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stop(server);
    }

    @Test
    public void customerServiceOpensTheOnlineServicePageWithASignedUrl() {
        server.user().register("852", "91234567").openAccount("F1001");
        TestApp.login(server, "91234567");
        TradePwdIdentifyActivity screen = Robolectric.buildActivity(TradePwdIdentifyActivity.class).setup().get();

        screen.findViewById(R.id.service_layout).performClick();
        Dialog service = ShadowDialog.getLatestDialog();
        RecyclerView rows = service.findViewById(R.id.recycler_view);
        // A RecyclerView only creates its row views after measure and layout. Without them
        // getChildAt(0) would have no row to click.
        rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 720, 1280);
        // The dialog offers three service rows; the test uses the first.
        assertEquals(3, rows.getAdapter().getItemCount());
        rows.getChildAt(0).performClick();

        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(OnlineServiceActivity.class.getName(), opened.getComponent().getClassName());
        OnlineServiceActivity page = Robolectric.buildActivity(OnlineServiceActivity.class, opened).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.url() + "/cs/chat.udesk.html?channel=app&language="));
        Uri uri = Uri.parse(url);
        // Rebuilds the signed string in this exact order and format; any change to the order or
        // separators gives a different signature.
        String signed = "nonce=" + uri.getQueryParameter("nonce") + "&timestamp=" + uri.getQueryParameter("timestamp")
                + "&web_token=" + uri.getQueryParameter("web_token") + "&" + server.config().imUserKey;
        assertEquals(SignUtil.sign(signed), uri.getQueryParameter("signature"));
        assertEquals("F1001", uri.getQueryParameter("c_cf_fundaccount"));
    }
}
