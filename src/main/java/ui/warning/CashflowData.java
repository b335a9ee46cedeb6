/*
 * Same shape as BalanceSheetData: public scalars that start null or false, and final series and
 * labels created empty, so they are filled in place and never replaced.
 */
package ui.warning;

import com.fentalor.stock.module.quote.stockquote.api.bean.FinanceIndicator;
import com.fentalor.stock.module.quote.view.finance.ChartSeries;

import java.util.ArrayList;
import java.util.List;

/**
 * A stock's cash flow statements for its chart: the latest period's flows, and by period (oldest
 * first) the operating, investing and financing flows in the indicator's unit.
 */
public class CashflowData {
    /**
     * Stays false unless set, so a fresh instance reads as empty.
     */
    public boolean hasData;
    public String manageValue;
    public String investValue;
    public String financingValue;
    public FinanceIndicator indicator;
    public String subtitle;
    public final ChartSeries manageSeries = new ChartSeries();
    public final ChartSeries investSeries = new ChartSeries();
    public final ChartSeries financingSeries = new ChartSeries();
    public final List<String> labels = new ArrayList<>();
}
