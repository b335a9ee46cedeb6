/*
 * Cash-flow chart card that observes the view model's cash-flow data and fills the manage, invest
 * and financing values. It draws the three flows, all as type-1 series added through
 * addSeriesOnAxis. Its value scale comes from the chart data's upper and lower bounds and gains a
 * zero entry when that range crosses zero. getChartUrl and bindDetailAction fill the base hooks
 * with the cash-flow URL and detail binding.
 */
package com.fentalor.stock.module.quote.stockquote.finance;

import android.view.View;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.BaseFinanceChartFragment;
import com.fentalor.stock.module.quote.stockquote.api.bean.FinanceIndicator;
import com.fentalor.stock.module.quote.view.finance.ChartEntry;
import com.fentalor.stock.module.quote.view.finance.ChartEntryList;
import com.fentalor.stock.module.quote.view.finance.ChartSeries;
import com.fentalor.stock.module.quote.view.finance.FinanceChartData;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.utils.Utils;

import java.util.List;

import ui.warning.CashflowData;

public class FinanceCashflowChartFragment extends BaseFinanceChartFragment {

    /**
     * Same rule as the balance card: no data shows only the empty state, and a null indicator
     * stops after the three values are written.
     */
    private void handleCashflowData(CashflowData data) {
        if (!data.hasData) {
            showEmptyState();
            return;
        }
        chartView.setVisibility(View.VISIBLE);
        value1Text.setText(data.manageValue);
        value2Text.setText(data.investValue);
        value3Text.setText(data.financingValue);
        FinanceIndicator indicator = data.indicator;
        if (indicator == null) {
            return;
        }
        unitText.setText(indicator.getName());
        periodText.setText(String.format("(%s)", data.subtitle));
        buildCashflowChart(data);
    }

    private void buildCashflowChart(CashflowData data) {
        FinanceChartData chartData = new FinanceChartData();
        ChartEntryList labels = new ChartEntryList();
        labels.setCapacity(300);
        ChartEntryList values = new ChartEntryList();
        ChartEntryList ratios = new ChartEntryList();

        // The series come from data and are changed in place; all three use type 1.
        final ChartSeries manageSeries = data.manageSeries;
        manageSeries.setType(1);
        manageSeries.setColor(getResources().getColor(R.color.finance_legend_1));
        manageSeries.setName(getString(R.string.stock_cashflow_manage));

        final ChartSeries investSeries = data.investSeries;
        investSeries.setType(1);
        investSeries.setColor(getResources().getColor(R.color.finance_legend_2));
        investSeries.setName(getString(R.string.stock_cashflow_invest));

        final ChartSeries financingSeries = data.financingSeries;
        financingSeries.setType(1);
        financingSeries.setColor(getResources().getColor(R.color.finance_indicator_2));
        financingSeries.setName(getString(R.string.stock_cashflow_financing));

        for (String label : (List<String>) data.labels) {
            labels.add(new ChartEntry(0, label));
        }

        chartData.addSeriesOnAxis(manageSeries);
        chartData.addSeriesOnAxis(investSeries);
        chartData.addSeriesOnAxis(financingSeries);

        values.setCapacity(400);

        // Bounds are read after all three series are added, so they cover every flow.
        double upperBound = chartData.getUpperBound();
        double lowerBound = chartData.getLowerBound();

        // Entries go in as upper bound, zero if added, midpoint, lower bound. Bounds 50 and -30
        // give 50, 0, 10, -30, while 80 and 20 give 80, 50, 20 with no zero entry.
        values.add(new ChartEntry(upperBound, Utils.reBuildNum(2, upperBound)));
        double middle;
        // values on both sides of zero: add a zero axis label
        if (upperBound > 0 && lowerBound < 0) {
            // Only a range strictly crossing zero turns this on; an upper bound of exactly 0 adds
            // no zero entry.
            chartData.setIncludeZero(true);
            middle = 0;
            values.add(new ChartEntry(middle, Utils.reBuildNum(2, middle)));
        }
        values.add(new ChartEntry((upperBound + lowerBound) / 2, Utils.reBuildNum(2, (upperBound + lowerBound) / 2)));
        values.add(new ChartEntry(lowerBound, Utils.reBuildNum(2, lowerBound)));

        // Labels are passed first, then the value scale.
        chartData.setEntryList(labels);
        chartData.setEntryList(values);

        chartView.setData(chartData);
    }

    @Override
    protected void initBaseView(View contentView) {
        super.initBaseView(contentView);
        chartTitleText.setText(R.string.finance_cashflow);
        legend1Text.setText(R.string.stock_cashflow_manage);
        legend2Text.setText(R.string.stock_cashflow_invest);
        legend3Text.setText(R.string.stock_cashflow_financing);
        viewModel.getCashflowData().observe(this, this::handleCashflowData);
    }

    @Override
    protected String getChartUrl() {
        return HttpDomainPath.buildWebUrl("/webapp/market/finance.html?symbol=" +
                viewModel.stock.getId() + "&type=cashflow");
    }

    @Override
    protected void bindDetailAction() {
        viewModel.bindCashflowDetail(detailView);
    }
}
