/*
 * Opens the daily-margin stock list for the "hk" market against the stub server. One code is first
 * removed from the server's daily-margin set. The test then checks that the pager starts on its
 * first page, that the list shows exactly one row, and that tapping that row starts a screen
 * carrying the row's code.
 */
package com.fentalor.stock.module.quote.market;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fentalor.stock.R;
import com.fentalor.stock.TestApp;
import com.fentalor.stock.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DailyMarginStockTest {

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
    public void theScreenListsTheMarketsDailyMarginStocksAndOpensOne() {
        // This must happen before the screen is built, because the list loads during setup; the
        // one-row assertion below depends on the removal.
        server.dailyMargin().codes.remove("09988");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DailyMarginStockActivity.class).putExtra("key_market", "hk");
        DailyMarginStockActivity page = Robolectric.buildActivity(DailyMarginStockActivity.class, intent).setup().get();
        TestApp.idle();
        assertEquals(0, ((ViewPager) page.findViewById(R.id.international_radio)).getCurrentItem());
        ViewGroup list = page.findViewById(R.id.list_layout);
        // Rows are added straight into list_layout as children, so the child count is the row
        // count.
        assertEquals(1, list.getChildCount());
        assertEquals("Tencent Holdings", ((TextView) list.getChildAt(0).findViewById(R.id.stock_name_tv)).getText().toString());
        list.getChildAt(0).performClick();
        // The started screen receives the bare code under KEY_CODE, with no market prefix.
        assertEquals("00700", shadowOf(page).getNextStartedActivity().getStringExtra("KEY_CODE"));
    }
}
