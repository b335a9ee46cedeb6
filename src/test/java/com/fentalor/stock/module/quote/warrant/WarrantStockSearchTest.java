/*
 * Drives the warrant underlying-stock search screen end to end on Robolectric against a stub
 * server. The first test opens the screen from the warrant list and checks three things: a typed
 * search and pick start the warrant list for that code, the all button starts it with no code, and
 * the pick is kept as history until the trash can clears it. The second test opens the screen in
 * result mode and checks that a stock without warrants is refused with a toast, while one with
 * warrants finishes the screen with its market and symbol. Both tests share one virtual clock for
 * the computation scheduler, which `pick` advances before the result list is read.
 */
package com.fentalor.stock.module.quote.warrant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.TestApp;
import com.fentalor.stock.server.StubServer;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.SingleManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class WarrantStockSearchTest {

    private StubServer server;
    /**
     * A virtual clock that stands in for RxJava's computation scheduler, so timed steps run only
     * when the test advances it.
     */
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void setUp() throws Exception {
        server = TestApp.start();
        // Installed before any screen is built, so every computation-scheduler operator the
        // screens create runs on the virtual clock.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stop(server);
    }

    /**
     * Types the text, lets the search produce results, then clicks the first result row, so the
     * caller's text must yield at least one row or `getChildAt(0)` returns null.
     */
    private void pick(WarrantStockSearchActivity search, String text) {
        ((EditText) search.findViewById(R.id.search_key_et)).setText(text);
        // Without this advance the results never appear, because time on the computation scheduler
        // only moves when the test moves it.
        clock.advanceTimeBy(500, TimeUnit.MILLISECONDS);
        TestApp.idle();
        ((RecyclerView) search.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        TestApp.idle();
    }

    @Test
    public void searchFromTheListOpensTheUnderlyingsWarrantsAndKeepsHistory() throws Exception {
        Intent all = new Intent(BaseApplication.get(), WarrantActivity.class);
        WarrantActivity warrants = Robolectric.buildActivity(WarrantActivity.class, all).setup().get();
        TestApp.idle();
        // The search entry on the warrant list opens the search screen; the started intent is
        // reused below, so the search screen gets exactly the extras the list sent.
        warrants.findViewById(R.id.warrant_search_tv).performClick();
        Intent open = shadowOf(warrants).getNextStartedActivity();
        WarrantStockSearchActivity search = Robolectric.buildActivity(WarrantStockSearchActivity.class, open).setup().get();
        assertEquals(search.getString(R.string.check_all_warrant),
                ((TextView) search.findViewById(R.id.search_all_tv)).getText().toString());

        // Typing searches HK stocks; a pick opens its warrants
        pick(search, "tencent");
        // A pick does not return a result in this mode; it starts a new warrant list for the
        // chosen underlying instead.
        Intent list = shadowOf(search).getNextStartedActivity();
        assertEquals(WarrantActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("00700", list.getStringExtra("key_code"));
        // The all button: every underlying's warrants
        search.findViewById(R.id.search_all_tv).performClick();
        // Starts the list with no `key_code` extra, so the warrants of every underlying are shown.
        assertNull(shadowOf(search).getNextStartedActivity().getStringExtra("key_code"));

        // The history is kept (written on the single background thread), and cleared by the trash can
        CountDownLatch written = new CountDownLatch(1);
        // The latch task goes on the same single background thread as the history write and so
        // runs after it, which means a countdown proves the write has finished.
        SingleManager.getThreadPool().executeInSingle(written::countDown);
        written.await(5, TimeUnit.SECONDS);
        // A fresh screen from the same intent must read the history back from storage instead of
        // keeping it in memory.
        search = Robolectric.buildActivity(WarrantStockSearchActivity.class, open).setup().get();
        RecyclerView history = search.findViewById(R.id.recycler_view);
        // The search pick and the all button together leave one entry.
        assertEquals(1, history.getAdapter().getItemCount());
        // Clearing both shows a toast and swaps the list for the empty-history text.
        search.findViewById(R.id.trash_can_iv).performClick();
        assertEquals(search.getString(R.string.warrants_remove), ShadowToast.getTextOfLatestToast());
        assertEquals(search.getString(R.string.search_history_empty),
                ((TextView) search.findViewById(R.id.tv_empty)).getText().toString());
    }

    @Test
    public void searchForAResultReturnsTheStockOrRefusesOneWithoutWarrants() {
        // Search type 0, the warrant derivative type and a hidden all button put the screen in the
        // mode that returns its pick to the caller.
        Intent intent = new Intent(BaseApplication.get(), WarrantStockSearchActivity.class)
                .putExtra("key_search_type", 0).putExtra("DerivativeType", "warrant").putExtra("key_show_all", false);
        WarrantStockSearchActivity search = Robolectric.buildActivity(WarrantStockSearchActivity.class, intent).setup().get();
        TestApp.idle();
        pick(search, "02800");
        // The refusal leaves the screen open, so the same screen is used for the next pick.
        assertEquals("This stock has no warrants", ShadowToast.getTextOfLatestToast());
        assertTrue(!search.isFinishing());

        pick(search, "00700");
        // A stock with warrants ends the screen with RESULT_OK, and the result intent carries the
        // market in lower case and the symbol.
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        assertEquals("hk", shadowOf(search).getResultIntent().getStringExtra("key_market"));
        assertEquals("00700", shadowOf(search).getResultIntent().getStringExtra("key_symbol"));
    }
}
