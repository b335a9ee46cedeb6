/*
 * Fills the finance tab's three tables once the latest report quarter arrives. It writes the
 * period label, then loads the income, balance and cash flow statements. For each statement it
 * shows the currency and every item's latest value and change, or the empty view. Values go
 * through the base class's setAmountText and setPercentText, which receive NaN wherever data is
 * missing.
 */
package com.fentalor.stock.module.quote.stockquote.finance;

import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.api.bean.CurrencyType;
import com.fentalor.stock.module.quote.stockquote.api.response.FinanceLatestQuarterResponse;
import com.fentalor.stock.module.quote.stockquote.api.response.FinanceStatementResponse;
import com.fentalor.stock.utils.ResourceUtils;
import com.fentalor.stock.views.state.StateLayout;

/**
 * The finance tab's list: the latest income, balance and cash flow figures with their change from
 * the year before.
 */
public class FinanceListFragment extends BaseFinaceListFragment {
    /**
     * Keeps the last label it was given; a null quarter response leaves the previous label, which
     * is "" at first.
     */
    private String period = "";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_finance_list;
    }

    @Override
    protected void renderQuarterData(FinanceLatestQuarterResponse response) {
        if (response != null) {
            period = response.getFiscal_year() + " Q" + response.getFiscal_quarter();
        }
        profitYear.setText(period);
        liabilityYear.setText(period);
        cashYear.setText(period);
        // The three loads run independently and may finish in any order; each callback touches
        // only its own table.
        financeViewModel.load("income", r -> {
            if (show(r, profitStateLayout, profitCurrentType)) {
                amount(r, "revenue", totalRevenues, totalRevenuesYoy);
                amount(r, "grossProfit", grossProfit, grossProfitYoy);
                percent(r, "grossMargin", grossMargin, grossMarginYoy);
                amount(r, "netIncome", netIncome, netIncomeYoy);
                percent(r, "netMargin", netIncomeMargin, netIncomeMarginYoy);
                percent(r, "roa", roa, roaYoy);
                percent(r, "roe", roe, roeYoy);
                amount(r, "eps", eps, epsYoy);
            }
        });
        financeViewModel.load("balance", r -> {
            if (show(r, liabilityStateLayout, liabilityCurrentType)) {
                amount(r, "currentAssets", totalCurrentAssets, totalCurrentAssetsYoy);
                amount(r, "currentLiabilities", totalCurrentLiabilities, totalCurrentLiabilitiesYoy);
                percent(r, "currentRatio", currentRatio, currentRatioYoy);
                amount(r, "totalAssets", totalAssets, totalAssetsYoy);
                amount(r, "totalLiabilities", totalLiabilities, totalLiabilitiesYoy);
                percent(r, "liabilitiesRatio", liabilitiesRatio, liabilitiesRatioYoy);
                amount(r, "totalEquity", totalEquity, totalEquityYoy);
            }
        });
        financeViewModel.load("cashflow", r -> {
            if (show(r, cashStateLayout, cashCurrentType)) {
                amount(r, "operating", cashFromOperations, cashFromOperationsYoy);
                amount(r, "investing", cashFromInvesting, cashFromInvestingYoy);
                amount(r, "financing", cashFromFinancing, cashFromFinancingYoy);
                amount(r, "netChange", netChangeInCash, netChangeInCashYoy);
            }
        });
    }

    /**
     * For a null response or an empty list it shows the empty view and returns false, so the item
     * calls after it never read index 0 of a missing list. Otherwise it sets the currency label,
     * CNY for an unknown type, and shows the content.
     */
    private boolean show(FinanceStatementResponse response, StateLayout state, TextView currency) {
        if (response == null || response.getList() == null || response.getList().isEmpty()) {
            state.showEmptyView();
            return false;
        }
        String name = CurrencyType.getCurrencyName(response.getCurrType());
        currency.setText(ResourceUtils.formatString(R.string.unit_str, name.isEmpty() ? CurrencyType.CNY.name() : name));
        state.showSuccessView();
        return true;
    }

    /**
     * amount shows the latest value as an amount and the change as a percent, while percent shows
     * both as percents.
     */
    private void amount(FinanceStatementResponse response, String item, TextView value, TextView yoy) {
        setAmountText(latest(response, item), value);
        setPercentText(yoy(response, item), yoy);
    }

    private void percent(FinanceStatementResponse response, String item, TextView value, TextView yoy) {
        setPercentText(latest(response, item), value);
        setPercentText(yoy(response, item), yoy);
    }

    /**
     * The first period in the server's list, which is the latest one.
     */
    private static double latest(FinanceStatementResponse response, String item) {
        return response.getList().get(0).get(item);
    }

    /**
     * The change from the period before, in percent; NaN without one.
     */
    private static double yoy(FinanceStatementResponse response, String item) {
        // With a single period there is nothing to compare to, so the change is NaN.
        if (response.getList().size() < 2) {
            return Double.NaN;
        }
        double before = response.getList().get(1).get(item);
        // Dividing by the absolute earlier value keeps a rise positive even from a negative base:
        // 100 to 120 gives 20, and -50 to -25 gives (-25 + 50) / 50 × 100 = 50.
        return (latest(response, item) - before) / Math.abs(before) * 100;
    }
}
