/*
 * Plain holder that StockFinanceViewModel.toIncome fills and the income chart fragment reads. The
 * series and labels start empty and are filled in the same period order.
 */
package com.fentalor.stock.module.quote.stockquote.finance;

import com.fentalor.stock.module.quote.stockquote.api.bean.FinanceIndicator;
import com.fentalor.stock.module.quote.view.finance.ChartSeries;

import java.util.ArrayList;
import java.util.List;

/**
 * A stock's income statements for its chart: the latest period's amounts, and by period (oldest
 * first) revenue and net income in the indicator's unit and the net margin in percent.
 */
public class IncomeData {
    /**
     * When false, toIncome returns before setting anything else, so the strings and indicator stay
     * null and the lists stay empty.
     */
    public boolean hasData;
    public String revenueValue;
    public String netIncomeValue;
    public String marginValue;
    public FinanceIndicator indicator;
    public String subtitle;
    public final ChartSeries revenueSeries = new ChartSeries();
    public final ChartSeries netIncomeSeries = new ChartSeries();
    public final ChartSeries marginSeries = new ChartSeries();
    public final List<String> labels = new ArrayList<>();
}
