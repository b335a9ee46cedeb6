/*
 * Exercises the intraday list screen against a StubServer. Rx io work is swapped for the
 * trampoline scheduler, so requests finish on the calling thread and a main-looper idle is enough
 * before the list is read. One test opens the list from a route link, cycles the header sort, and
 * checks the tip dialog and the detail launch. The other opens the list in pick mode, where a tap
 * posts a StockSelectEvent on the RxBus and closes the screen; it then checks that the empty view
 * shows once the server has no codes.
 */
package com.fentalor.stock.module.quote.optional;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.server.StubServer;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.SingleManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import event.StockSelectEvent;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;
import route.RouteNavigator;

@RunWith(RobolectricTestRunner.class)
public class IntradayStockTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void tearDown() throws Exception {
        // The scheduler handler is reset before shutdown so later tests get the default schedulers
        // back.
        RxJavaPlugins.reset();
        server.shutdown();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the stock_name text of each row the RecyclerView has laid out, in screen order; rows
     * off screen are not children, so only the visible rows are covered.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.stock_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void intradayListSortsShowsTheTipAndOpensTheDetail() {
        Intent intent = RouteNavigator.buildIntent(BaseApplication.get(), "fentaLor-goto://intraday_stocks?market=hk");
        OptIntradayStockActivity activity = Robolectric.buildActivity(OptIntradayStockActivity.class, intent).setup().get();
        idle();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(List.of("Tencent Holdings", "Alibaba Group"), names(list));

        // The lowest-balance header sorts descending, ascending, then not at all
        TextView header = (TextView) ((View) activity.findViewById(R.id.sub_mode_layout).getParent())
                .findViewById(R.id.public_radio);
        // The header is looked up inside the parent of sub_mode_layout, so the public_radio found
        // is the one in that layout rather than the first with that id in the activity. Trace with
        // the server's order [first, second]: the first click keeps it, the second gives [second,
        // first], and the third restores [first, second].
        header.performClick();
        idle();
        assertEquals(List.of("Tencent Holdings", "Alibaba Group"), names(list));
        header.performClick();
        idle();
        assertEquals(List.of("Alibaba Group", "Tencent Holdings"), names(list));
        header.performClick();
        idle();
        assertEquals(List.of("Tencent Holdings", "Alibaba Group"), names(list));

        // The tip, then a tap opens the detail
        activity.findViewById(R.id.sub_mode_layout).performClick();
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString()
                .startsWith("The lowest balance"));
        // After the third click the order is the initial one again, so row 1 is the second stock,
        // and the detail intent must carry its code 09988.
        list.getChildAt(1).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(StockDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("09988", detail.getStringExtra("KEY_CODE"));
    }

    @Test
    public void pickModePostsThePickAndAnEmptyAnswerShowsTheEmptyView() {
        List<StockSelectEvent> picks = new ArrayList<>();
        // Collects every StockSelectEvent. The pick is asserted right after performClick with no
        // idle, so the event must be delivered during the click itself.
        SingleManager.getRxBus().toObservable(StockSelectEvent.class).subscribe(picks::add);
        OptIntradayStockActivity activity = Robolectric.buildActivity(OptIntradayStockActivity.class,
                OptIntradayStockActivity.Companion.createSearchIntent(BaseApplication.get(), "hk")).setup().get();
        idle();
        ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        assertEquals("hk00700", picks.get(0).getStock().getId());
        assertTrue(activity.isFinishing());

        // With the server's margin code list emptied, the second screen's request comes back with
        // nothing, and the screen must show its empty text.
        server.dailyMargin().codes.clear();
        OptIntradayStockActivity empty = Robolectric.buildActivity(OptIntradayStockActivity.class,
                OptIntradayStockActivity.createIntent(BaseApplication.get(), "hk")).setup().get();
        idle();
        assertEquals(View.VISIBLE, ((com.fentalor.stock.views.state.StateLayout) empty.findViewById(R.id.banner))
                .getEmptyTextView().getVisibility());
    }
}
