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
    protected FinanceChartView stockNameText;
    /**
     * The latest values of the three legend items.
     */
    protected TextView titleBar;
    protected TextView banner;
    protected TextView subModeLayout;
    /**
     * The unit, and the period in brackets.
     */
    protected TextView publicModeLayout;
    protected TextView totalFeeText;
    /**
     * The chart's title and its three legend names.
     */
    protected TextView internationalSubView;
    protected TextView modeRadioGroup;
    protected TextView publicRadio;
    protected TextView internationalRadio;
    /**
     * The link to the statement's details.
     */
    protected View subAmountKeyText;
    private View emptyView;

    protected StockFinanceViewModel stockCodeText;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_finance_chart_item;
    }

    @Override
    protected void initBaseView(View view) {
        super.initBaseView(view);
        Fragment owner = getParentFragment() != null && getParentFragment().getParentFragment() != null
                ? getParentFragment().getParentFragment() : this;
        stockCodeText = new ViewModelProvider(owner).get(StockFinanceViewModel.class);
        stockNameText = view.findViewById(R.id.finance_chart);
        titleBar = view.findViewById(R.id.tv_value_1);
        banner = view.findViewById(R.id.tv_value_2);
        subModeLayout = view.findViewById(R.id.tv_value_3);
        publicModeLayout = view.findViewById(R.id.tv_unit);
        totalFeeText = view.findViewById(R.id.tv_period);
        internationalSubView = view.findViewById(R.id.tv_chart_title);
        modeRadioGroup = view.findViewById(R.id.tv_legend_1);
        publicRadio = view.findViewById(R.id.tv_legend_2);
        internationalRadio = view.findViewById(R.id.tv_legend_3);
        subAmountKeyText = view.findViewById(R.id.tv_chart_detail);
        emptyView = view.findViewById(R.id.tv_chart_empty);
        stockNameText.setOnClickListener(v -> CommonWebViewActivity.start(mActivity, "", getChartUrl()));
        bindDetailAction();
    }

    protected void showEmptyState() {
        stockNameText.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    protected abstract String getChartUrl();

    protected abstract void bindDetailAction();
}
