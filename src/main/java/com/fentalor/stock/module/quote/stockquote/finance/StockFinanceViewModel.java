/*
 * Loads a stock's income, balance and cash flow statements and turns each into the chart data its
 * fragment draws. A getter creates its LiveData and starts the request on its first call only;
 * later calls return the same LiveData without reloading. Each conversion keeps the last five
 * periods, oldest first. It takes the latest period's amounts, picks one display unit for the
 * chart's amounts and scales every series by it.
 */
package com.fentalor.stock.module.quote.stockquote.finance;

import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.fentalor.stock.module.quote.stockquote.api.NewsHttpLoader;
import com.fentalor.stock.module.quote.stockquote.api.bean.CurrencyType;
import com.fentalor.stock.module.quote.stockquote.api.bean.FinanceIndicator;
import com.fentalor.stock.module.quote.stockquote.api.response.FinanceStatementResponse;
import com.fentalor.stock.module.quote.view.finance.ChartSeries;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.Utils;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.model.Stock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import formatter.ColorUtils;
import ui.warning.BalanceSheetData;
import ui.warning.CashflowData;

/**
 * A stock's statements for the finance tab: income, balance and cash flow, each loaded when first
 * asked for. A failed load counts as no data.
 */
public class StockFinanceViewModel extends ViewModel {
    private static final String TAG = "StockFinanceViewModel";
    /**
     * The most periods a chart shows.
     */
    private static final int PERIODS = 5;

    /**
     * The owner must set this before any getter or bind call, since the requests and detail links
     * read its id.
     */
    public Stock stock;
    private final NewsHttpLoader loader = new NewsHttpLoader();
    private MutableLiveData<IncomeData> incomeData;
    private MutableLiveData<BalanceSheetData> balanceData;
    private MutableLiveData<CashflowData> cashflowData;

    /**
     * The LiveData has to exist before the load starts, because the callback sets its value when
     * the response comes back.
     */
    public LiveData<IncomeData> getIncomeData() {
        if (incomeData == null) {
            incomeData = new MutableLiveData<>();
            load("income", response -> incomeData.setValue(toIncome(response)));
        }
        return incomeData;
    }

    public LiveData<BalanceSheetData> getBalanceData() {
        if (balanceData == null) {
            balanceData = new MutableLiveData<>();
            load("balance", response -> balanceData.setValue(toBalance(response)));
        }
        return balanceData;
    }

    public LiveData<CashflowData> getCashflowData() {
        if (cashflowData == null) {
            cashflowData = new MutableLiveData<>();
            load("cashflow", response -> cashflowData.setValue(toCashflow(response)));
        }
        return cashflowData;
    }

    /**
     * The detail link opens the statement's web page.
     */
    public void bindIncomeDetail(View view) {
        bindDetail(view, "income");
    }

    public void bindBalanceDetail(View view) {
        bindDetail(view, "balance");
    }

    public void bindCashflowDetail(View view) {
        bindDetail(view, "cashflow");
    }

    /**
     * The click opens the statement's web page with an empty title. The link is built at click
     * time, so it uses the stock's id as it is then.
     */
    private void bindDetail(View view, String type) {
        view.setOnClickListener(v -> CommonWebViewActivity.start(v.getContext(), "",
                HttpDomainPath.buildWebUrl("/webapp/market/finance.html?symbol=" + stock.getId() + "&type=" + type)));
    }

    /**
     * Subscribes at once. It hands onData the body of a successful response, or null for an
     * unsuccessful response or a failed request, which it logs first. The conversions turn null
     * into hasData false.
     */
    void load(String type, Consumer<FinanceStatementResponse> onData) {
        loader.getFinanceStatement(stock.getId(), type).subscribe(
                response -> onData.accept(response.isSuccess() ? response.getData() : null),
                e -> {
                    YXLog.e(TAG, e);
                    onData.accept(null);
                });
    }

    /**
     * The last periods, oldest first.
     */
    private static List<FinanceStatementResponse.PeriodBean> periods(FinanceStatementResponse response) {
        if (response == null || response.getList() == null) {
            return Collections.emptyList();
        }
        List<FinanceStatementResponse.PeriodBean> list = new ArrayList<>(response.getList().subList(0, Math.min(PERIODS, response.getList().size())));
        Collections.reverse(list);
        return list;
    }

    /**
     * The unit of the largest amount of the items, in the statement's currency.
     */
    private static FinanceIndicator unit(FinanceStatementResponse response, List<FinanceStatementResponse.PeriodBean> periods, String... items) {
        double max = 0;
        for (FinanceStatementResponse.PeriodBean period : periods) {
            for (String item : items) {
                if (!Double.isNaN(period.get(item))) {
                    max = Math.max(max, Math.abs(period.get(item)));
                }
            }
        }
        FinanceIndicator indicator = FinanceIndicator.of(max);
        String currency = CurrencyType.getCurrencyName(response.getCurrType());
        indicator.setCurrency(currency.isEmpty() ? CurrencyType.CNY.name() : currency);
        return indicator;
    }

    /**
     * Adds one value per period, in period order; a missing item is NaN and stays NaN after the
     * division.
     */
    private static void fill(ChartSeries series, List<FinanceStatementResponse.PeriodBean> periods, String item, double unit) {
        for (FinanceStatementResponse.PeriodBean period : periods) {
            series.addValue(period.get(item) / unit);
        }
    }

    /**
     * With no periods it returns hasData false at once, so the fragment shows the empty state.
     */
    IncomeData toIncome(FinanceStatementResponse response) {
        IncomeData data = new IncomeData();
        List<FinanceStatementResponse.PeriodBean> periods = periods(response);
        data.hasData = !periods.isEmpty();
        if (!data.hasData) {
            return data;
        }
        // After the reverse in periods, the latest period is the last entry.
        FinanceStatementResponse.PeriodBean latest = periods.get(periods.size() - 1);
        data.revenueValue = ColorUtils.formatAmount(latest.get("revenue"));
        data.netIncomeValue = ColorUtils.formatAmount(latest.get("netIncome"));
        // Net margin in percent: net income 2e8 over revenue 1e9 gives 20 before formatting.
        data.marginValue = Utils.reBuildNum(2, latest.get("netIncome") / latest.get("revenue") * 100) + "%";
        // The latest values are formatted with formatAmount before the unit is chosen, so those
        // texts do not depend on it.
        data.indicator = unit(response, periods, "revenue", "netIncome");
        data.subtitle = latest.getLabel();
        double unit = data.indicator.getUnit();
        fill(data.revenueSeries, periods, "revenue", unit);
        fill(data.netIncomeSeries, periods, "netIncome", unit);
        // Labels and margins follow the same period order as the fill calls, so index i in every
        // series and in labels is the same period.
        for (FinanceStatementResponse.PeriodBean period : periods) {
            data.labels.add(period.getLabel());
            data.marginSeries.addValue(period.get("netIncome") / period.get("revenue") * 100);
        }
        return data;
    }

    BalanceSheetData toBalance(FinanceStatementResponse response) {
        BalanceSheetData data = new BalanceSheetData();
        List<FinanceStatementResponse.PeriodBean> periods = periods(response);
        data.hasData = !periods.isEmpty();
        if (!data.hasData) {
            return data;
        }
        FinanceStatementResponse.PeriodBean latest = periods.get(periods.size() - 1);
        data.assetsValue = ColorUtils.formatAmount(latest.get("totalAssets"));
        data.liabilitiesValue = ColorUtils.formatAmount(latest.get("totalLiabilities"));
        // equityValue holds total liabilities as a percent of total assets: for example, 6e9 over
        // 1e10 gives 60.
        data.equityValue = Utils.reBuildNum(2, latest.get("totalLiabilities") / latest.get("totalAssets") * 100) + "%";
        data.indicator = unit(response, periods, "totalAssets", "totalLiabilities");
        data.subtitle = latest.getLabel();
        double unit = data.indicator.getUnit();
        fill(data.totalAssetsSeries, periods, "totalAssets", unit);
        fill(data.totalLiabilitiesSeries, periods, "totalLiabilities", unit);
        for (FinanceStatementResponse.PeriodBean period : periods) {
            data.labels.add(period.getLabel());
            // The ratio series holds the same liabilities-to-assets percent for each period.
            data.ratioSeries.addValue(period.get("totalLiabilities") / period.get("totalAssets") * 100);
        }
        return data;
    }

    /**
     * Cash flow has three amount series and no ratio series; the unit covers all three items.
     */
    CashflowData toCashflow(FinanceStatementResponse response) {
        CashflowData data = new CashflowData();
        List<FinanceStatementResponse.PeriodBean> periods = periods(response);
        data.hasData = !periods.isEmpty();
        if (!data.hasData) {
            return data;
        }
        FinanceStatementResponse.PeriodBean latest = periods.get(periods.size() - 1);
        data.manageValue = ColorUtils.formatAmount(latest.get("operating"));
        data.investValue = ColorUtils.formatAmount(latest.get("investing"));
        data.financingValue = ColorUtils.formatAmount(latest.get("financing"));
        data.indicator = unit(response, periods, "operating", "investing", "financing");
        data.subtitle = latest.getLabel();
        double unit = data.indicator.getUnit();
        fill(data.manageSeries, periods, "operating", unit);
        fill(data.investSeries, periods, "investing", unit);
        fill(data.financingSeries, periods, "financing", unit);
        for (FinanceStatementResponse.PeriodBean period : periods) {
            data.labels.add(period.getLabel());
        }
        return data;
    }
}
