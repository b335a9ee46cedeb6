/*
 * Balance-sheet chart card that observes the view model's balance data and fills three summary
 * values. It draws total assets and total liabilities as type-0 series and the liabilities ratio
 * as a type-1 series added through addSeriesOnAxis. buildBalanceChart builds three entry lists: x
 * labels, a value scale at the chart data's max, midpoint and min, and a percent scale at its
 * upper bound, midpoint and lower bound. It then passes the lists and series to chartView.
 * getChartUrl and bindDetailAction fill the base hooks with the balance-specific URL and detail
 * binding.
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

import ui.warning.BalanceSheetData;

public class FinanceBalanceChartFragment extends BaseFinanceChartFragment {

    /**
     * With no data only the empty state is shown. The three values are written before the
     * indicator check, so a null indicator leaves them updated while the unit, period and chart
     * keep their previous content.
     */
    private void handleBalanceData(BalanceSheetData data) {
        if (!data.hasData) {
            showEmptyState();
            return;
        }
        chartView.setVisibility(View.VISIBLE);
        value1Text.setText(data.assetsValue);
        value2Text.setText(data.liabilitiesValue);
        value3Text.setText(data.equityValue);
        FinanceIndicator indicator = data.indicator;
        if (indicator == null) {
            return;
        }
        unitText.setText(indicator.getName());
        // The subtitle is wrapped in parentheses, so a subtitle X is shown as (X).
        periodText.setText(String.format("(%s)", data.subtitle));
        buildBalanceChart(data);
    }

    private void buildBalanceChart(BalanceSheetData data) {
        FinanceChartData chartData = new FinanceChartData();
        ChartEntryList labels = new ChartEntryList();
        labels.setCapacity(300);
        ChartEntryList values = new ChartEntryList();
        ChartEntryList ratios = new ChartEntryList();
        // The series objects come from data and are configured in place, so data itself carries
        // the type, colour and name afterwards.
        final ChartSeries assetSeries = data.totalAssetsSeries;
        assetSeries.setType(0);
        assetSeries.setColor(getResources().getColor(R.color.finance_legend_1));
        assetSeries.setName(getString(R.string.total_assets));

        final ChartSeries liabilitySeries = data.totalLiabilitiesSeries;
        liabilitySeries.setType(0);
        liabilitySeries.setColor(getResources().getColor(R.color.finance_legend_2));
        liabilitySeries.setName(getString(R.string.total_liabilities));

        final ChartSeries ratioSeries = data.ratioSeries;
        ratioSeries.setType(1);
        ratioSeries.setColor(getResources().getColor(R.color.finance_indicator_2));
        ratioSeries.setName(getString(R.string.liabilities_ratio));

        for (String label : (List<String>) data.labels) {//设置坐标
            labels.add(new ChartEntry(0, label));
        }

        // Point labels are switched off for the two type-0 series only; the ratio series keeps its
        // own setting.
        assetSeries.setShowLabels(false);

        liabilitySeries.setShowLabels(false);

        chartData.addSeries(assetSeries);
        chartData.addSeries(liabilitySeries);
        // Unlike the two totals, the ratio series is added through addSeriesOnAxis.
        chartData.addSeriesOnAxis(ratioSeries);
        values.setCapacity(400);

        // Read after the series are added. For example, max 120 and min 20 give scale entries at
        // 120, 70 and 20, each labelled through Utils.reBuildNum(2, ...).
        double maxValue = chartData.getMaxValue();
        double minValue = chartData.getMinValue();
        values.add(new ChartEntry(maxValue, Utils.reBuildNum(2, maxValue)));
        values.add(new ChartEntry((maxValue + minValue) / 2.0, Utils.reBuildNum(2, (maxValue + minValue) / 2.0)));
        values.add(new ChartEntry(minValue, Utils.reBuildNum(2, minValue)));
        double upperBound = chartData.getUpperBound();
        double lowerBound = chartData.getLowerBound();
        ratios.setCapacity(200);
        // Same three-step scale for the ratio bounds with % appended; bounds 80 and 40 give
        // entries at 80, 60 and 40.
        ratios.add(new ChartEntry(upperBound, Utils.reBuildNum(2, upperBound) + "%"));
        ratios.add(new ChartEntry((upperBound + lowerBound) / 2.0, Utils.reBuildNum(2, (upperBound + lowerBound) / 2.0) + "%"));
        ratios.add(new ChartEntry(lowerBound, Utils.reBuildNum(2, lowerBound) + "%"));

        // The three lists are handed over in this order: x labels, value scale, percent scale.
        chartData.setEntryList(labels);
        chartData.setEntryList(values);
        chartData.setEntryList(ratios);

        chartView.setData(chartData);
    }

    @Override
    protected void initBaseView(View contentView) {
        super.initBaseView(contentView);

        chartTitleText.setText(R.string.finance_balance);
        legend1Text.setText(R.string.total_assets);
        legend2Text.setText(R.string.total_liabilities);
        legend3Text.setText(R.string.liabilities_ratio);

        // Without an activity the observer is never registered and the card keeps its initial
        // titles and legends only.
        if (getActivity() == null) {
            return;
        }
        viewModel.getBalanceData().observe(this, this::handleBalanceData);


    }

    @Override
    protected String getChartUrl() {
        return HttpDomainPath.buildWebUrl("/webapp/market/finance.html?symbol=" + viewModel.stock.getId() + "&type=balance");
    }

    @Override
    protected void bindDetailAction() {
        viewModel.bindBalanceDetail(detailView);
    }
}
