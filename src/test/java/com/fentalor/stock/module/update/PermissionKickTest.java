/*
 * Checks the page shown when a held quote level is taken back: whether it is started, what it says
 * and what its buttons do. setUp starts the stub server, routes RxJava's computation scheduler to
 * a TestScheduler and puts one hk stock in the watch list; tearDown stops its quotes and the
 * server. The take-back is only noticed once the test moves the clock by 10 seconds. The Intent
 * captured from MainActivity is then reused to build the page twice.
 */
package com.fentalor.stock.module.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.TestApp;
import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.module.update.view.PermissionKickActivity;
import com.fentalor.stock.server.StubServer;
import com.yx.basic.common.SingleManager;
import com.yx.quote.domainmodel.model.Stock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class PermissionKickTest {

    private StubServer server;
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void setUp() throws Exception {
        server = TestApp.start();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        SingleManager.getOptStockManager().resetStocks(0, Arrays.asList(Stock.newStock("hk", "00700", "Tencent Holdings")));
    }

    @After
    public void tearDown() throws Exception {
        SingleManager.getOptStockManager().stopAllQuote();
        TestApp.stop(server);
    }

    @Test
    public void kickPageShowsForAHeldLevelAndEachButtonRefreshesAndCloses() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No level held: nothing to take back, no page
        PermissionKickActivity.startKickActivity(main, "taken");
        assertNull(shadowOf(main).getNextStartedActivity());
        // This first MainActivity is finished so the next started activity is read from the one
        // built after login.
        main.finish();

        server.user().register("852", "61230001").quoteLevels.put("hk", 1);
        TestApp.login(server, "61230001");
        // The user logs in holding hk level 1, and the stub takes that permission away before the
        // new MainActivity is built.
        server.quote().takePermission("hk");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Advancing 10 seconds fires the timed check, and idle() delivers its result: hk is
        // flagged, the kick page is started and the hk permission drops to 0.
        clock.advanceTimeBy(10, TimeUnit.SECONDS);
        TestApp.idle();
        assertTrue(SingleManager.getUserInfo().isPermissionKickOut("hk"));
        Intent kick = shadowOf(main).getNextStartedActivity();
        assertEquals(PermissionKickActivity.class.getName(), kick.getComponent().getClassName());
        assertEquals(0, SingleManager.getUserInfo().getHKQuotePermission());

        ActivityController<PermissionKickActivity> page = Robolectric.buildActivity(PermissionKickActivity.class, kick).setup();
        TextView msg = page.get().findViewById(R.id.tv_msg);
        assertTrue(msg.getText().toString().contains("hk"));
        // Back is swallowed and the page stays open, so only its buttons close it.
        page.get().onBackPressed();
        assertFalse(page.get().isFinishing());

        // The real-time button closes the page, clears the hk flag and brings the hk permission
        // back to 1.
        page.get().findViewById(R.id.btn_real_time).performClick();
        TestApp.idle();
        assertTrue(page.get().isFinishing());
        assertFalse(SingleManager.getUserInfo().isPermissionKickOut("hk"));
        assertEquals(1, SingleManager.getUserInfo().getHKQuotePermission());

        server.quote().takePermission("hk");
        // The flag is set by hand for the second page because no clock moves here; the delay
        // button must likewise close the page and clear it.
        SingleManager.getUserInfo().setPermissionKickOut(Arrays.asList("hk"));
        ActivityController<PermissionKickActivity> again = Robolectric.buildActivity(PermissionKickActivity.class, kick).setup();
        again.get().findViewById(R.id.btn_delay).performClick();
        TestApp.idle();
        assertTrue(again.get().isFinishing());
        assertFalse(SingleManager.getUserInfo().isPermissionKickOut("hk"));
    }
}
