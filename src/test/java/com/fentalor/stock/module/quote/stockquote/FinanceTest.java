/*
 * Robolectric tests for the finance tab of the stock detail page, plus two static helpers: open
 * builds the detail activity and selects a tab by fragment class, and find searches nested
 * fragment managers. CompanyProfileTest also uses both helpers. The main test covers quarterly and
 * annual indicators, the cash-flow chart scale, the list mode, main business by product and by
 * industry, and the rebuild after leaving the tab. The other test checks empty views for a stock
 * with no finance data.
 */
package com.fentalor.stock.module.quote.stockquote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fentalor.stock.R;
import com.fentalor.stock.TestApp;
import com.fentalor.stock.module.quote.stockquote.finance.AshareFinanceListFragment;
import com.fentalor.stock.module.quote.stockquote.finance.FinanceCashflowChartFragment;
import com.fentalor.stock.module.quote.stockquote.finance.FinanceChartFragment;
import com.fentalor.stock.module.quote.stockquote.port.fragment.FinanceFragment;
import com.fentalor.stock.module.quote.view.finance.ChartEntry;
import com.fentalor.stock.module.quote.view.finance.ChartEntryList;
import com.fentalor.stock.module.quote.view.finance.FinanceChartData;
import com.fentalor.stock.module.quote.view.finance.FinanceChartView;
import com.fentalor.stock.server.StubServer;
import com.fentalor.stock.views.state.StateLayout;
import com.github.mikephil.charting.charts.PieChart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class FinanceTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.start();
        // Every request gets a new TestScheduler that nothing ever advances, so
        // computation-scheduled work never runs in these tests.
        RxJavaPlugins.setComputationSchedulerHandler(s -> new TestScheduler());
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stop(server);
    }

    /**
     * Calling getItem only serves the class check; the fragment actually shown is then looked up
     * in the fragment manager. If several pages match, the last one is selected. Returns null when
     * no fragment of that type is found.
     */
    static <T extends Fragment> T open(String market, String code, Class<T> tab) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockDetailActivity.class)
                .putExtra("KEY_MARKET", market).putExtra("KEY_CODE", code);
        FragmentActivity activity = Robolectric.buildActivity(StockDetailActivity.class, intent).setup().get();
        TestApp.idle();
        ViewPager pager = activity.findViewById(R.id.stock_detail_pager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (tab.isInstance(((FragmentPagerAdapter) pager.getAdapter()).getItem(i))) {
                pager.setCurrentItem(i);
            }
        }
        TestApp.idle();
        return find(activity.getSupportFragmentManager().getFragments(), tab);
    }

    /**
     * Depth-first search that returns the first fragment of the given type, or null. It only
     * descends into fragments that are added, because an unattached fragment cannot supply a child
     * fragment manager.
     */
    static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment fragment : fragments) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            T child = fragment.isAdded() ? find(fragment.getChildFragmentManager().getFragments(), type) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /**
     * Collects the entry labels in list order, for example the year axis of a chart.
     */
    private static List<String> labels(ChartEntryList list) {
        List<String> labels = new ArrayList<>();
        for (ChartEntry entry : list) {
            labels.add(entry.label);
        }
        return labels;
    }

    @Test
    public void financeTabShowsIndicatorsByQuarterChartsListAndMainBusiness() {
        FinanceFragment finance = open("sz", "000001", FinanceFragment.class);
        View page = finance.getView();

        // Indicators of the latest quarter (Q3), five years oldest first; ROE picked
        assertEquals("Q3", ((TextView) page.findViewById(R.id.tv_report_date)).getText().toString());
        FinanceChartData indicators = ((FinanceChartView) page.findViewById(R.id.indicator_chart)).getData();
        // Index 4 below is the last of these five years, 2025.
        assertEquals(List.of("2021", "2022", "2023", "2024", "2025"), labels(indicators.getEntryList(ChartEntryList.BOTTOM)));
        assertEquals("13.50", indicators.series.get(0).labels.get(4));
        assertEquals("6.00%", indicators.axisSeries.get(0).labels.get(4));
        GridLayout grid = page.findViewById(R.id.grid_indicator);
        // Grid cell 4 picks EPS, which is priced, so the price unit label becomes visible.
        grid.getChildAt(4).performClick();
        assertEquals("EPS", ((TextView) page.findViewById(R.id.tv_indicator_1)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_price_unit).getVisibility());

        // Another quarter from the popup: the annual figures
        page.findViewById(R.id.tv_report_date).performClick();
        // The popup is the latest one the application opened; its child 3 is the "Annual" entry.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView()).getChildAt(3).performClick();
        TestApp.idle();
        assertEquals("Annual", ((TextView) page.findViewById(R.id.tv_report_date)).getText().toString());
        // Cell 0 switches back to the first indicator, whose annual 2025 value differs from the
        // quarterly one.
        grid.getChildAt(0).performClick();
        indicators = ((FinanceChartView) page.findViewById(R.id.indicator_chart)).getData();
        assertEquals("18.00", indicators.series.get(0).labels.get(4));

        // Charts: the cash flows have both signs, so the scale takes in zero
        FinanceChartFragment charts = find(finance.getChildFragmentManager().getFragments(), FinanceChartFragment.class);
        FinanceCashflowChartFragment cashflow = find(charts.getChildFragmentManager().getFragments(), FinanceCashflowChartFragment.class);
        FinanceChartData flows = ((FinanceChartView) cashflow.getView().findViewById(R.id.finance_chart)).getData();
        assertTrue(flows.isIncludeZero());
        // Because the scale takes in zero, the left axis carries a "0.00" label.
        assertTrue(labels(flows.getEntryList(ChartEntryList.LEFT)).contains("0.00"));

        // The list
        ((android.widget.RadioButton) page.findViewById(R.id.radio_list)).setChecked(true);
        TestApp.idle();
        AshareFinanceListFragment list = find(finance.getChildFragmentManager().getFragments(), AshareFinanceListFragment.class);
        assertNotNull(list);
        assertTrue(charts.isHidden());
        assertEquals("2025 Q3", ((TextView) list.getView().findViewById(R.id.tv_profit_year)).getText().toString());
        assertEquals("45.00%", ((TextView) list.getView().findViewById(R.id.tv_gross_margin)).getText().toString());

        // Main business by product, the latest period first: five rows of six, then all; the pie of positive shares
        assertEquals("Main products", ((TextView) page.findViewById(R.id.profile_main_label)).getText().toString());
        assertEquals("2025-12-31", ((TextView) page.findViewById(R.id.tv_date_filter)).getText().toString());
        RecyclerView parts = page.findViewById(R.id.major_recycler_view);
        // Five of the six product rows show until "more" is clicked.
        assertEquals(5, parts.getAdapter().getItemCount());
        page.findViewById(R.id.business_more_iv).performClick();
        assertEquals(6, parts.getAdapter().getItemCount());
        PieChart pie = page.findViewById(R.id.pie_chart);
        // The pie holds only the five positive shares of the six rows.
        assertEquals(5, pie.getData().getDataSet().getEntries().size());
        page.findViewById(R.id.rb_2).performClick();
        assertEquals("Main industries", ((TextView) page.findViewById(R.id.profile_main_label)).getText().toString());

        // To the quote tab and back: the page is built anew and shows the latest period again
        ViewPager pager = finance.requireActivity().findViewById(R.id.stock_detail_pager);
        pager.setCurrentItem(0);
        TestApp.idle();
        pager.setCurrentItem(2);
        TestApp.idle();
        assertEquals("2025-12-31", ((TextView) finance.getView().findViewById(R.id.tv_date_filter)).getText().toString());
    }

    @Test
    public void aStockWithoutFinanceDataShowsEmptyViews() {
        // 300999 is a code for which the stub serves no finance data.
        FinanceFragment finance = open("sz", "300999", FinanceFragment.class);
        StateLayout indicators = finance.getView().findViewById(R.id.state_indicator_layout);
        StateLayout business = finance.getView().findViewById(R.id.state_business_layout);
        assertEquals(View.VISIBLE, indicators.getEmptyTextView().getVisibility());
        assertEquals(View.VISIBLE, business.getEmptyTextView().getVisibility());
        assertFalse(finance.getView().findViewById(R.id.indicator_chart).isShown());
        // The period arrow with no periods does nothing
        finance.getView().findViewById(R.id.tv_date_filter).performClick();
    }
}
