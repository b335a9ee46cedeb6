/*
 * Checks the stock search opened from the order form for an intraday margin account, and what the
 * form does with the pick. The user's second account, added in setup, makes US the only market the
 * search offers, so HK codes find nothing even though the form starts on HK. The test then checks
 * that an emptied box clears the results, that a pick finishes the search and fills the form, that
 * the server refuses zero shares, that the form refuses a lone point as a price, and that a code
 * typed after the pick is ordered under the form's own market.
 */
package com.fentalor.stock.module.trade.order;

import static com.fentalor.stock.module.trade.TradeTestSupport.row;
import static com.fentalor.stock.module.trade.TradeTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.TestApp;
import com.fentalor.stock.module.trade.TradeOrderActivity;
import com.fentalor.stock.module.trade.TradeTestSupport;
import com.fentalor.stock.server.StubServer;
import com.fentalor.stock.server.TradeArea;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class DailyMarginStockSearchJobTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.start();
        // The trampoline scheduler runs computation work on the calling thread, so each typed
        // search completes within the following idle step.
        RxJavaPlugins.setComputationSchedulerHandler(s -> Schedulers.trampoline());
        // the user's only intraday account trades US stocks
        TradeTestSupport.userWithAccount(server).addAccount("80012346", "M", "701", false);
        TestApp.login(server, TradeTestSupport.PHONE);
    }

    @After
    public void tearDown() throws Exception {
        TradeTestSupport.closeAll();
        TestApp.stop(server);
    }

    @Test
    public void theOrderFormsSearchFindsTheIntradayMarketsStocksAndTheFormPlacesThePick() {
        Intent form = new Intent(RuntimeEnvironment.getApplication(), TradeOrderActivity.class)
                .putExtra("key_market", "hk").putExtra("key_code", "");
        TradeOrderActivity order = TradeTestSupport.launch(TradeOrderActivity.class, form);
        order.findViewById(R.id.btn_search_stock).performClick();
        Intent intent = shadowOf(order).getNextStartedActivity();
        DailyMarginStockSearchActivity search = TradeTestSupport.launch(DailyMarginStockSearchActivity.class, intent);
        TestApp.idle();
        EditText box = search.findViewById(R.id.search_key_et);
        RecyclerView results = search.findViewById(R.id.search_recycler_view);

        // One US tab, so the US market is searched though the form was on HK
        box.setText("00700");
        TestApp.idle();
        // 00700 is an HK code, and the US-only search finds nothing for it.
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_empty).getVisibility());
        box.setText("AAPL");
        TestApp.idle();
        assertEquals(Collections.singletonList("AAPL Apple Inc."), texts(results, R.id.tv_stock_pick));

        // An empty box clears the list
        box.setText("");
        TestApp.idle();
        assertEquals(0, results.getAdapter().getItemCount());
        // Besides emptying the adapter, the whole results area is hidden.
        assertEquals(View.GONE, search.findViewById(R.id.search_content_layout).getVisibility());

        // A pick goes back to the form, which takes it
        box.setText("AAPL");
        TestApp.idle();
        row(results, "Apple").performClick();
        TestApp.idle();
        assertTrue(search.isFinishing());
        // Finishing the search hands the pick back to the still-open form, which writes it into
        // the code field.
        assertEquals("AAPL", ((EditText) order.findViewById(R.id.et_stock_code)).getText().toString());

        // No shares are refused with the server's message
        ((EditText) order.findViewById(R.id.et_price)).setText("190.5");
        ((EditText) order.findViewById(R.id.et_quantity)).setText("0");
        order.findViewById(R.id.btn_buy).performClick();
        TestApp.idle();
        // Quantity 0 reaches the server, and the server's message is shown as the toast.
        assertEquals("The quantity must be more than 0", ShadowToast.getTextOfLatestToast());
        // A lone decimal point for a price is refused with the form's tip
        ((EditText) order.findViewById(R.id.et_price)).setText(".");
        order.findViewById(R.id.btn_buy).performClick();
        // Asserted without idling, so the refusal happens in the form before any request is sent.
        assertEquals("Fill in every field", ShadowToast.getTextOfLatestToast());
        // A code typed after the pick is ordered under the form's own market
        ((EditText) order.findViewById(R.id.et_stock_code)).setText("09988");
        ((EditText) order.findViewById(R.id.et_price)).setText("83.1");
        ((EditText) order.findViewById(R.id.et_quantity)).setText("100");
        order.findViewById(R.id.btn_buy).performClick();
        TestApp.idle();
        // The order at index 0 is the first one stored, which shows the zero and lone-point
        // attempts stored none.
        TradeArea.Order placed = server.trade().orders.get(0);
        // The typed code goes under the form's HK market, not the US market of the earlier pick.
        assertEquals("HK 09988", placed.market + " " + placed.code);
    }
}
