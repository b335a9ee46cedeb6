/*
 * Tests the watchlist edit screen and the login gate in front of it. setUp fills groups 0, 1 and 3
 * of the shared opt-stock manager with known stocks and turns on OPTIONAL_CUSTOM. Rx io work runs
 * on the calling thread, while computation work waits on TestSchedulers that nothing advances. The
 * edit test walks one screen through preselection, move-to-top, a simulated drag, grouping,
 * deletion and the empty page, and reads every result back from the manager.
 */
package com.fentalor.stock.module.quote.optional;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fentalor.stock.R;
import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.module.user.LoginActivity;
import com.fentalor.stock.server.StubServer;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.FeatureStrategy;
import com.yx.basic.model.optstock.OptGroup;
import com.yx.quote.domainmodel.model.Stock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class WatchlistEditTest {

    private StubServer server;
    private final Stock tencent = Stock.newStock("hk", "00700", "Tencent Holdings");
    private final Stock alibaba = Stock.newStock("hk", "09988", "Alibaba Group");
    private final Stock apple = Stock.newStock("us", "AAPL", "Apple Inc.");

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        BaseApplication.get().setTokenIllegal(false);
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // Each request for the computation scheduler gets a new TestScheduler that is neither kept
        // nor advanced, so tasks scheduled on it do not run in these tests.
        RxJavaPlugins.setComputationSchedulerHandler(s -> new TestScheduler());
        SingleManager.setFeatureStrategy(new FeatureStrategy(() -> Map.of("OPTIONAL_CUSTOM", true)));
        SingleManager.getUserInfo().setToken("");
        SingleManager.getOptStockManager().resetStocks(0, Arrays.asList(tencent, alibaba, apple));
        SingleManager.getOptStockManager().resetStocks(1, Arrays.asList(tencent, alibaba));
        SingleManager.getOptStockManager().resetStocks(3, new ArrayList<>());
    }

    @After
    public void tearDown() throws Exception {
        // The opt-stock manager lives in SingleManager and outlasts the test, so its quotes are
        // stopped and the token reset before the next test starts.
        SingleManager.getOptStockManager().stopAllQuote();
        SingleManager.getUserInfo().setToken("");
        RxJavaPlugins.reset();
        server.shutdown();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads one group's ids straight from the manager, so the assertions see the stored order
     * rather than the drawn list.
     */
    private static List<String> ids(int group) {
        List<String> ids = new ArrayList<>();
        for (Stock stock : SingleManager.getOptStockManager().getStocks(group)) {
            ids.add(stock.getId());
        }
        return ids;
    }

    /**
     * Walks the activity's fragments and then each one's child fragments, returning the first
     * OptStockEditFragment that reports isShowing. A ViewPager can hold several pages at once, so
     * the showing check picks the current one. If nothing matches, the test fails with an
     * AssertionError.
     */
    private static OptStockEditFragment page(OptStockEditActivity activity) {
        for (Fragment container : activity.getSupportFragmentManager().getFragments()) {
            for (Fragment page : container.getChildFragmentManager().getFragments()) {
                if (page instanceof OptStockEditFragment && ((OptStockEditFragment) page).isShowing()) {
                    return (OptStockEditFragment) page;
                }
            }
        }
        throw new AssertionError("no edit page");
    }

    @Test
    public void loggedOutUserLogsInBeforeTheEditScreen() {
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        host.findViewById(R.id.mode_radio_group).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        Intent login = shadowOf(host).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The token is set before the result arrives, as a finished login would leave it.
        // receiveResult then hands RESULT_OK to the host, and the next started activity must be
        // the edit screen.
        SingleManager.getUserInfo().setToken("token");
        shadowOf(host).receiveResult(login, Activity.RESULT_OK, null);
        assertEquals(OptStockEditActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editSelectsDeletesMovesDragsAndGroupsStocks() throws Exception {
        SingleManager.getUserInfo().setToken("token");
        Intent intent = new Intent().putExtra("stock_id", "hk09988").putExtra("group_id", 1);
        OptStockEditActivity activity = Robolectric.buildActivity(OptStockEditActivity.class,
                intent.setClassName("com.fentalor.stock", OptStockEditActivity.class.getName())).setup().get();
        idle();
        OptStockEditFragment hk = page(activity);
        View root = hk.getView();
        TextView delete = root.findViewById(R.id.delete);
        // The stock from the row menu comes preselected
        assertEquals(1, hk.groupId);
        assertEquals("Delete (1)", delete.getText().toString());
        assertTrue(delete.isEnabled());

        // Move to top, then drag the top row back down
        RecyclerView list = root.findViewById(R.id.recycler_view);
        // Row 1 is hk09988; its top button moves it to the front, giving [hk09988, hk00700] in
        // group 1.
        list.getChildAt(1).findViewById(R.id.iv_top).performClick();
        assertEquals(Arrays.asList("hk09988", "hk00700"), ids(1));
        // dragManager is private, so reflection fetches it to reach its drag listener instead of
        // playing out a touch drag. The adapter's onMoveItem(0, 1) swaps the rows, and
        // onItemDragFinished(0, 1, true) reports the drag as finished. After that the manager
        // holds [hk00700, hk09988] again.
        Field field = OptStockEditFragment.class.getDeclaredField("dragManager");
        field.setAccessible(true);
        RecyclerViewDragDropManager drag = (RecyclerViewDragDropManager) field.get(hk);
        WrapperAdapterUtils.findWrappedAdapter(list.getAdapter(),
                com.fentalor.stock.module.quote.optional.adapter.OptStockManageAdapter.class).onMoveItem(0, 1);
        drag.getOnItemDragEventListener().onItemDragFinished(0, 1, true);
        assertEquals(Arrays.asList("hk00700", "hk09988"), ids(1));

        // Select all, add both to a new group
        root.findViewById(R.id.tv_all).performClick();
        assertEquals("Delete (2)", delete.getText().toString());
        root.findViewById(R.id.tv_update_group).performClick();
        // The first item of the group dialog opens a second dialog that asks for a name.
        // findEditText finds its text box in the window's view tree, and the positive button
        // creates the group.
        AlertDialog groups = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(groups.getListView()).performItemClick(0);
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(name.getWindow().getDecorView()).setText("Tech");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        List<OptGroup> all = SingleManager.getOptStockManager().getGroupList();
        // The new group is taken as the last one in the manager's list, and it must hold both
        // selected stocks in their current order.
        OptGroup tech = all.get(all.size() - 1);
        assertEquals("Tech", tech.getName());
        assertEquals(Arrays.asList("hk00700", "hk09988"), ids(tech.getId()));

        // Delete the selected after the confirm
        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        idle();
        // Deleting also removes the two stocks from group 0, leaving only usAAPL there; with
        // nothing selected, the delete button is disabled.
        assertEquals(new ArrayList<>(), ids(1));
        assertEquals(Arrays.asList("usAAPL"), ids(0));
        assertFalse(delete.isEnabled());

        // The A-shares group is empty
        ((ViewPager) hk.getParentFragment().getView().findViewById(R.id.viewpager)).setCurrentItem(2);
        idle();
        assertEquals(View.VISIBLE, page(activity).getView().findViewById(R.id.empty_layout).getVisibility());
    }

    /**
     * Depth-first search that returns the view itself or the first EditText below it, or null if
     * there is none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
