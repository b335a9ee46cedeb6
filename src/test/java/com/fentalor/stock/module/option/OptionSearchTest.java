/*
 * Follows the option-search deep link through its gates in order: logged out it opens login;
 * logged in without the statement it opens the statement, whose agree sets a bit on the server;
 * without a US option quote level it shows a dialog that opens the quotes page; with level 2 it
 * opens the search screen. The search then runs on typing after a debounce moved on the `clock`
 * TestScheduler, opens the option chain for the picked stock and finishes, and keeps a history of
 * picks that can be deleted one at a time or all at once. History writes run on a single
 * background thread, so the test queues a latch behind them before reading the history. `tearDown`
 * resets the static `selectedStock` so no pick carries over into another test.
 */
package com.fentalor.stock.module.option;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.TestApp;
import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.module.user.LoginActivity;
import com.fentalor.stock.module.user.UsQuoteStatementActivity;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.server.StubServer;
import com.fentalor.stock.utils.MarketUtils;
import com.fentalor.stock.utils.UserUtil;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.api.user.response.UserUIConfigResponse;
import com.yx.quote.domainmodel.model.Stock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class OptionSearchTest {

    /**
     * Passed to `MarketUtils.handleJump` as an app jump, so each gate decides what the link opens.
     */
    private static final String LINK = "fentaLor-goto://option_search";
    private StubServer server;
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void setUp() throws Exception {
        server = TestApp.start();
    }

    @After
    public void tearDown() throws Exception {
        // `selectedStock` is static, so it outlives the activity and is reset here along with the
        // server.
        OptionSearchActivity.selectedStock = null;
        TestApp.stop(server);
    }

    /**
     * Returns null when the link opens a dialog instead of an activity.
     */
    private Intent openLink(Activity host) {
        MarketUtils.handleJump(host, UserUIConfigResponse.JUMP_APP, LINK, true);
        TestApp.idle();
        return shadowOf(host).getNextStartedActivity();
    }

    private void type(OptionSearchActivity search, String text) {
        ((EditText) search.findViewById(R.id.search_key_et)).setText(text);
        // 500 ms on the clock lets the debounced search run; this only works once the computation
        // scheduler is routed to `clock`.
        clock.advanceTimeBy(500, TimeUnit.MILLISECONDS);
        TestApp.idle();
    }

    /**
     * History is written on the single background thread: a task queued after it runs once it is done.
     */
    private static void awaitHistoryWrites() throws InterruptedException {
        // The latch is released by a task queued behind any pending history write on the same
        // single thread.
        CountDownLatch done = new CountDownLatch(1);
        SingleManager.getThreadPool().executeInSingle(done::countDown);
        // The boolean from `await` is not checked, so after 5 seconds the test goes on either way.
        done.await(5, TimeUnit.SECONDS);
    }

    private static String emptyText(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_empty)).getText().toString();
    }

    @Test
    public void gateInOrderThenSearchPickAndHistory() throws Exception {
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.idle();
        // Logged out: the login screen
        assertEquals(LoginActivity.class.getName(), openLink(host).getComponent().getClassName());

        // Logged in, statement not signed: the statement, whose agree signs it on the server
        server.user().register("852", "61234567");
        // The user is registered on the server and then logged in under the same number.
        TestApp.login(server, "61234567");
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        Intent statement = openLink(host);
        assertEquals(UsQuoteStatementActivity.class.getName(), statement.getComponent().getClassName());
        UsQuoteStatementActivity page = Robolectric.buildActivity(UsQuoteStatementActivity.class, statement).setup().get();
        page.findViewById(R.id.tv_agree).performClick();
        TestApp.idle();
        // Agreeing finishes the statement screen with `RESULT_OK`.
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // Masking with 2 checks that this one bit of `extendStatus` is set on the server.
        assertEquals(2, server.user().user("61234567").extendStatus & 2);

        // No US option quotes: the dialog that opens the quotes page
        openLink(host);
        // This time the link shows a dialog, and its confirm button starts the web page.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        Intent web = shadowOf(host).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra(CommonWebViewActivity.KEY_URL).endsWith("quotes.html#/index?market=usoption"));

        // The level is set on the server, and the user info is refreshed so the app sees it before
        // the link is opened again.
        server.user().user("61234567").quoteLevels.put("usoption", 2);
        UserUtil.refreshUserInfoIfLogin();
        TestApp.idle();
        Intent open = openLink(host);
        OptionSearchActivity search = Robolectric.buildActivity(OptionSearchActivity.class, open).setup().get();
        TestApp.idle();
        // With no history yet, the empty text is the search prompt.
        assertEquals(search.getString(R.string.search_option_empty), emptyText(search));

        // Typing searches US securities (Apple, Tesla; not the HK Alibaba); nothing found shows its text
        type(search, "zzz");
        assertEquals(search.getString(R.string.search_empty), emptyText(search));
        type(search, "a");
        RecyclerView list = search.findViewById(R.id.recycler_view);
        // "a" matches two US securities; the HK one is left out.
        assertEquals(2, list.getAdapter().getItemCount());
        type(search, "AAPL");
        // Picking a result writes history in the background, so the test waits for that before
        // going on.
        list.getChildAt(0).performClick();
        awaitHistoryWrites();
        Intent chain = shadowOf(search).getNextStartedActivity();
        assertEquals(OptionChainActivity.class.getName(), chain.getComponent().getClassName());
        // The stock id is the market prefix followed by the code.
        assertEquals("usAAPL", ((Stock) chain.getParcelableExtra("key_stock")).getId());
        assertTrue(search.isFinishing());

        // History: kept, deleted one by one, or all at once
        OptionSearchActivity.selectedStock = null;
        search = Robolectric.buildActivity(OptionSearchActivity.class, open).setup().get();
        type(search, "TSLA");
        // A second pick adds a second history entry.
        search.<RecyclerView>findViewById(R.id.recycler_view).getChildAt(0).performClick();
        awaitHistoryWrites();
        search = Robolectric.buildActivity(OptionSearchActivity.class, open).setup().get();
        list = search.findViewById(R.id.recycler_view);
        // The new screen lists both picks as history before anything is typed.
        assertEquals(2, list.getAdapter().getItemCount());
        list.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        search.findViewById(R.id.trash_can_iv).performClick();
        // Clearing all history shows the `warrants_remove` toast and brings back the prompt.
        assertEquals(search.getString(R.string.warrants_remove), ShadowToast.getTextOfLatestToast());
        assertEquals(search.getString(R.string.search_option_empty), emptyText(search));
    }
}
