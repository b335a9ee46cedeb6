/*
 * Robolectric tests of how the main screen answers app-wide events. Events posted on the shared
 * RxBus include a language change, a recreate request and a log upload. A domain switch picked
 * from the environment dialog drops the fund and trade pages, and the app's network callbacks post
 * NetStateChangedEvent. Each test builds MainActivity against the stub server and idles after
 * every post, so the subscribers run before the asserts.
 */
package com.fentalor.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.server.StubServer;
import com.fentalor.stock.utils.tip.Tip;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.bean.LanguageChangeEvent;
import com.yx.basic.bean.NetStateChangedEvent;
import com.yx.basic.bean.UploadLogEvent;
import com.yx.basic.common.AppConnEnvMgr;
import com.yx.basic.common.SingleManager;
import com.yx.basic.utils.log.ElkLog;
import com.yx.basic.utils.log.ElkLogDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import event.RecreateEvent;

@RunWith(RobolectricTestRunner.class)
public class MainEventsTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.start();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stop(server);
    }

    private static MainActivity launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.idle();
        return main;
    }

    @Test
    public void languageAndRecreateEventsRebuildTheMainScreen() {
        MainActivity main = launch();
        SingleManager.getRxBus().post(new LanguageChangeEvent(3));
        TestApp.idle();
        // A rebuild shows as a different top activity instance, not the same one changed in place.
        MainActivity second = (MainActivity) BaseApplication.getTopActivity();
        assertNotSame(main, second);

        SingleManager.getRxBus().post(new RecreateEvent());
        TestApp.idle();
        assertNotSame(second, BaseApplication.getTopActivity());
    }

    @Test
    public void aDomainSwitchDropsTheFundAndOpenAccountPages() {
        // The fund tab is only offered with this feature, so it is set and refreshed before
        // launch.
        server.config().setFeature("TRADE_FUND", true);
        TestApp.refreshConfigs();
        MainActivity main = launch();
        // Visiting fund and trade creates their fragments; returning to the watchlist leaves them
        // built but hidden.
        main.findViewById(R.id.radio_fund).performClick();
        main.findViewById(R.id.radio_trade).performClick();
        main.findViewById(R.id.radio_optional).performClick();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("fund"));

        Tip.showDomainSwitch(main);
        TestApp.idle();
        ListView environments = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Choosing the list's second entry switches the environment to "sit". The fund and trade
        // fragments are removed, and the price page is shown.
        environments.performItemClick(environments, 1, 1);
        TestApp.idle();

        assertEquals("sit", AppConnEnvMgr.getCurrEnvValue());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("fund"));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("trade"));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("price").isVisible());
    }

    @Test
    public void anUploadLogEventSendsTheStoredLogs() {
        launch();
        ElkLog log = new ElkLog();
        log.setType("ApiError");
        log.setDesc("quote timeout");
        // The log is stored before the event, so the upload finds exactly this one entry.
        ElkLogDao.insert(log);
        SingleManager.getRxBus().post(new UploadLogEvent());
        TestApp.idle();
        assertEquals(1, server.log().received().size());
    }

    @Test
    public void theAppPostsTheNetworkComingAndGoing() {
        List<Boolean> seen = new ArrayList<>();
        // The subscriber is attached before the callbacks fire, so no event is missed.
        SingleManager.getRxBus().toObservable(NetStateChangedEvent.class).subscribe(e -> seen.add(e.isAvailable()));
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The expected list assumes one registered callback, with one event per call. A loss with
        // nothing up gives false. The final loss comes after a newer network became available, so
        // it still reports true.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onLost(null);
            callback.onAvailable(null);
            // a switch: the new network is up before the old one goes
            callback.onAvailable(ShadowNetwork.newInstance(2));
            callback.onLost(null);
        }
        assertEquals(Arrays.asList(false, true, true, true), seen);
    }
}
