/*
 * A plain holder with public fields and no logic. The scalar fields stay null or false until a
 * filler sets them, while the three series and labels are final, created empty and filled in
 * place.
 */
package ui.warning;

import com.fentalor.stock.module.quote.stockquote.api.bean.FinanceIndicator;
import com.fentalor.stock.module.quote.view.finance.ChartSeries;

import java.util.ArrayList;
import java.util.List;

/**
 * A stock's balance sheets for its chart: the latest period's amounts, and by period (oldest first)
 * total assets and liabilities in the indicator's unit and the liabilities ratio in percent.
 */
public class BalanceSheetData {
    /**
     * False by default, so an unfilled instance reads as having no data.
     */
    public boolean hasData;
    public String assetsValue;
    public String liabilitiesValue;
    public String equityValue;
    public FinanceIndicator indicator;
    public String subtitle;
    public final ChartSeries totalAssetsSeries = new ChartSeries();
    public final ChartSeries totalLiabilitiesSeries = new ChartSeries();
    public final ChartSeries ratioSeries = new ChartSeries();
    public final List<String> labels = new ArrayList<>();
}
