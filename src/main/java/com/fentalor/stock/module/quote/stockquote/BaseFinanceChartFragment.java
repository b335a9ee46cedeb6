/*
 * Finds the views of the shared chart layout and gets the finance ViewModel before subclasses do
 * any binding. The chart tap opens a web page at the URL the subclass gives. bindDetailAction is
 * the subclass's hook for the detail view, and showEmptyState swaps the chart for the empty view.
 */
package com.fentalor.stock.module.quote.stockquote;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.finance.StockFinanceViewModel;
import com.fentalor.stock.module.quote.view.finance.FinanceChartView;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.yx.basic.base.BaseFragment;

/**
 * A statement chart of the finance tab: its title, the three legend names with the latest values,
 * the unit, and the chart, which opens the statement's web page. It reads the statements from the
 * finance tab's StockFinanceViewModel (its parent's parent).
 */
public abstract class BaseFinanceChartFragment extends BaseFragment {
    /**
     * The chart.
     */
    protected FinanceChartView chartView;
    /**
     * The latest values of the three legend items.
     */
    protected TextView value1Text;
    protected TextView value2Text;
    protected TextView value3Text;
    /**
     * The unit, and the period in brackets.
     */
    protected TextView unitText;
    protected TextView periodText;
    /**
     * The chart's title and its three legend names.
     */
    protected TextView chartTitleText;
    protected TextView legend1Text;
    protected TextView legend2Text;
    protected TextView legend3Text;
    /**
     * The link to the statement's details.
     */
    protected View detailView;
    private View emptyView;

    protected StockFinanceViewModel viewModel;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_finance_chart_item;
    }

    @Override
    protected void initBaseView(View view) {
        super.initBaseView(view);
        // With a grandparent, it owns the ViewModel, so sibling chart fragments under it share one
        // instance; with no grandparent, this fragment owns its own instance, apart from the
        // tab's.
        Fragment owner = getParentFragment() != null && getParentFragment().getParentFragment() != null
                ? getParentFragment().getParentFragment() : this;
        // ViewModelProvider returns the instance already stored for the owner, creating it only
        // the first time.
        viewModel = new ViewModelProvider(owner).get(StockFinanceViewModel.class);
        chartView = view.findViewById(R.id.finance_chart);
        value1Text = view.findViewById(R.id.tv_value_1);
        value2Text = view.findViewById(R.id.tv_value_2);
        value3Text = view.findViewById(R.id.tv_value_3);
        unitText = view.findViewById(R.id.tv_unit);
        periodText = view.findViewById(R.id.tv_period);
        chartTitleText = view.findViewById(R.id.tv_chart_title);
        legend1Text = view.findViewById(R.id.tv_legend_1);
        legend2Text = view.findViewById(R.id.tv_legend_2);
        legend3Text = view.findViewById(R.id.tv_legend_3);
        detailView = view.findViewById(R.id.tv_chart_detail);
        emptyView = view.findViewById(R.id.tv_chart_empty);
        // The URL is asked of the subclass at tap time, and the title passed is empty.
        chartView.setOnClickListener(v -> CommonWebViewActivity.start(mActivity, "", getChartUrl()));
        // Called last, once every view is found, so the subclass can use detailView and the rest.
        bindDetailAction();
    }

    /**
     * Nothing in this class shows the chart again.
     */
    protected void showEmptyState() {
        chartView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    protected abstract String getChartUrl();

    protected abstract void bindDetailAction();
}
