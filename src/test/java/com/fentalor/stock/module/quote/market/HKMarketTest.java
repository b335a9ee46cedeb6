package com.fentalor.stock.module.quote.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.TestApp;
import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.user.LoginActivity;
import com.fentalor.stock.server.StubServer;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class HKMarketTest {

    private StubServer server;
    private final TestScheduler clock = new TestScheduler();
    private org.robolectric.android.controller.ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = TestApp.start();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        server.config().setFeature("MARKET_HK_INDEX", true);
        server.config().setFeature("ORDER_DAYMARGIN_HK", true);
        server.config().setFeature("IPO_ICON_FULLWIDTH", true);
        TestApp.refreshConfigs();
    }

    @After
    public void tearDown() throws Exception {
        // the pages' watches stop with the screen
        controller.pause().stop().destroy();
        TestApp.stop(server);
    }

    static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    static <T extends Fragment> T page(FragmentActivity host, Class<T> type) {
        for (Fragment tab : host.getSupportFragmentManager().getFragments()) {
            for (Fragment page : tab.getChildFragmentManager().getFragments()) {
                if (type.isInstance(page)) {
                    return type.cast(page);
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private MainActivity openMarkets() {
        controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        MainActivity host = controller.get();
        RadioGroup tabs = host.findViewById(R.id.bottom_tab_radio_group);
        tabs.getChildAt(1).performClick();
        TestApp.tick(clock);
        return host;
    }

    /**
     * The row whose texts hold the text, in the page's list.
     */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i), new ArrayList<>()).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + text);
    }

    /**
     * Taps the view that holds the text, as a finger on it would.
     */
    static boolean tapText(View view, String text) {
        View target = find(view, text);
        if (target == null) {
            return false;
        }
        while (!target.hasOnClickListeners()) {
            target = (View) target.getParent();
        }
        return target.performClick();
    }

    /**
     * The view that shows the text.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> hkAllNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View name = list.getChildAt(i).findViewById(R.id.tv_second);
            if (name != null) {
                names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
            }
        }
        return names;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
    public void hkPageShowsItsSectionsSortsOpensAndRefreshes() {
        MainActivity host = openMarkets();
        HKMarketFragment hk = page(host, HKMarketFragment.class);
        RecyclerView list = hk.getView().findViewById(R.id.recycler_view);
        List<String> shown = texts(list, new ArrayList<>());
        // index carousel with its quote, entrances, industry panel summed from the stocks,
        // overview and both rank sections
        assertTrue(shown.toString(), shown.contains("Hang Seng Index"));
        assertNotEquals("--", ((TextView) row(list, "Hang Seng Index").findViewById(R.id.tv_price)).getText().toString());
        assertTrue(shown.containsAll(Arrays.asList("HK ETFs", "Intraday", "Information Technology", "Funds",
                "All HK stocks", "Main board", "Tencent Holdings")));
        // "Range change" shows whole in its cell; a long name ends in an ellipsis
        TextView range = find(list, "Range change");
        assertTrue(range.getLineCount() <= range.getMaxLines());
        assertTrue(find(list, "Tracker Fund of Hong Kong").getLayout().getEllipsisCount(0) > 0);
        // the IPO-today page counts the open offers and opens the IPO centre
        TextView applying = row(list, "Subscribing").findViewById(R.id.tvAvailableSubscription);
        assertNotEquals("--", applying.getText().toString());
        row(list, "Subscribing").performClick();
        assertEquals(NewStockCenterActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        // HK_ALL by change rate, descending: Tencent +1.28%, Tracker, Alibaba
        assertEquals(Arrays.asList("Tencent Holdings", "Tracker Fund of Hong Kong", "Alibaba Group"), hkAllNames(list));

        // the Price chip reloads the list by price
        RecyclerView chips = row(list, "Change %").findViewById(R.id.grid);
        chips.getChildAt(2).performClick();
        TestApp.tick(clock);
        assertEquals(Arrays.asList("Tencent Holdings", "Alibaba Group", "Tracker Fund of Hong Kong"), hkAllNames(list));

        // the Amplitude chip shows a row's day range as its detail page does, once the price has moved in it
        chips = row(list, "Change %").findViewById(R.id.grid);
        chips.getChildAt(5).performClick();
        TestApp.tick(clock);
        row(list, "Tencent Holdings").performClick();
        ActivityController<StockDetailActivity> tencent = Robolectric.buildActivity(StockDetailActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().visible();
        for (int i = 0; i < 5; i++) {
            clock.advanceTimeBy(5, TimeUnit.SECONDS);
            TestApp.tick(clock);
        }
        List<String> figures = texts(tencent.get().getWindow().getDecorView(), new ArrayList<>());
        tencent.pause().stop().destroy();
        clock.advanceTimeBy(60, TimeUnit.SECONDS);
        TestApp.tick(clock);
        assertEquals(figures.get(figures.indexOf("Amplitude") + 1),
                ((TextView) row(list, "Tencent Holdings").findViewById(R.id.tv_index)).getText().toString());

        // the index chip, tapped again, opens its popup
        chips = row(list, "Change %").findViewById(R.id.grid);
        chips.getChildAt(7).performClick();
        TestApp.tick(clock);
        chips = row(list, "Change %").findViewById(R.id.grid);
        chips.getChildAt(7).performClick();
        assertTrue(shadowOf(host.getApplication()).getLatestPopupWindow().isShowing());
        shadowOf(host.getApplication()).getLatestPopupWindow().dismiss();

        // the title opens the full list with the sort it names
        row(list, "All HK stocks").findViewById(R.id.tv_title).performClick();
        Intent rank = shadowOf(host).getNextStartedActivity();
        assertEquals(StockRankListActivity.class.getName(), rank.getComponent().getClassName());
        assertEquals("HK_ALL", rank.getStringExtra("platecode"));
        assertEquals(1, rank.getIntExtra("SORT_TYPE", 0));
        assertEquals(false, rank.getBooleanExtra("SORT_ASC", true));

        // the index popup's pick (Change %) sorts the list again; a row opens the detail with its section's stocks
        row(list, "Alibaba Group").performClick();
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(StockDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(Arrays.asList("hk00700", "hk02800", "hk09988"), detail.getStringArrayListExtra("key_stocks"));

        // pull to refresh asks again and closes
        SmartRefreshLayout refresh = hk.getView().findViewById(R.id.refreshLayout);
        refresh.autoRefresh(0);
        TestApp.tick(clock);
        assertEquals(RefreshState.None, refresh.getState());
        assertEquals(3, hkAllNames(list).size());
    }

    @Test
    public void intradayEntryChecksLoginThenAuthorisationThenTheDailyMarginAccount() {
        MainActivity host = openMarkets();
        RecyclerView list = page(host, HKMarketFragment.class).getView().findViewById(R.id.recycler_view);
        tapText(list, "Intraday");
        assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        server.user().register("852", "61234567");
        TestApp.login(server, "61234567");
        tapText(list, "Intraday");
        Intent trade = shadowOf(host).getNextStartedActivity();
        assertEquals("fentaLor-goto://main_trade", trade.getDataString());

        server.user().register("852", "91234567").openAccount("F1001");
        TestApp.login(server, "91234567");
        tapText(list, "Intraday");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(host).getNextStartedActivity());
    }
}
