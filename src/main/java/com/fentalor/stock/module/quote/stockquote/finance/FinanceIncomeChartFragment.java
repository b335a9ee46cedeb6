/*
 * Shows the income chart on the finance tab. It observes the view model's income data and fills
 * the three value texts and the chart. It also points the detail link and the chart page at the
 * stock's income web page.
 */
package com.fentalor.stock.module.quote.stockquote.finance;

import android.view.View;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.BaseFinanceChartFragment;
import com.fentalor.stock.module.quote.view.finance.ChartEntry;
import com.fentalor.stock.module.quote.view.finance.ChartEntryList;
import com.fentalor.stock.module.quote.view.finance.FinanceChartData;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.utils.Utils;

/**
 * Income chart: revenue and net income bars with the net margin line.
 */
public class FinanceIncomeChartFragment extends BaseFinanceChartFragment {

    /**
     * Runs each time the LiveData emits; with no data it shows the empty state and returns before
     * touching the chart.
     */
    private void handleIncomeData(IncomeData data) {
        if (!data.hasData) {
            showEmptyState();
            return;
        }
        chartView.setVisibility(View.VISIBLE);
        value1Text.setText(data.revenueValue);
        value2Text.setText(data.netIncomeValue);
        value3Text.setText(data.marginValue);
        unitText.setText(data.indicator.getName());
        periodText.setText(String.format("(%s)", data.subtitle));

        FinanceChartData chartData = new FinanceChartData();
        data.revenueSeries.setColor(getResources().getColor(R.color.finance_legend_1));
        data.netIncomeSeries.setColor(getResources().getColor(R.color.finance_legend_2));
        data.marginSeries.setColor(getResources().getColor(R.color.finance_indicator_2));
        chartData.addSeries(data.revenueSeries);
        chartData.addSeries(data.netIncomeSeries);
        // The margin is a percent while the other two series are amounts in the indicator's unit,
        // which is why it is added through a different call.
        chartData.addSeriesOnAxis(data.marginSeries);
        ChartEntryList labels = new ChartEntryList();
        labels.setCapacity(ChartEntryList.BOTTOM);
        // One bottom label per period, oldest first, in the same order as the series values.
        for (String label : data.labels) {
            labels.add(new ChartEntry(0, label));
        }
        ChartEntryList values = new ChartEntryList();
        values.setCapacity(ChartEntryList.LEFT);
        // The bounds are read only after all three series are added, so the left axis labels
        // reflect the data just set.
        values.add(new ChartEntry(chartData.getMaxValue(), Utils.reBuildNum(2, chartData.getMaxValue())));
        values.add(new ChartEntry(chartData.getMinValue(), Utils.reBuildNum(2, chartData.getMinValue())));
        chartData.setEntryList(labels);
        chartData.setEntryList(values);
        chartView.setData(chartData);
    }

    @Override
    protected void initBaseView(View contentView) {
        super.initBaseView(contentView);
        chartTitleText.setText(R.string.finance_income);
        legend1Text.setText(R.string.finance_revenue);
        legend2Text.setText(R.string.finance_net_income);
        legend3Text.setText(R.string.finance_net_margin);
        // Observing here is what first requests the income statement, since the view model starts
        // the load on the first getIncomeData call.
        viewModel.getIncomeData().observe(this, this::handleIncomeData);
    }

    @Override
    protected String getChartUrl() {
        return HttpDomainPath.buildWebUrl("/webapp/market/finance.html?symbol=" + viewModel.stock.getId() + "&type=income");
    }

    @Override
    protected void bindDetailAction() {
        viewModel.bindIncomeDetail(detailView);
    }
}
