/*
 * Base for fragments that list a stock's latest-quarter income, balance-sheet and cash-flow
 * figures. initBaseView first binds the three sections' views and click handlers, then gets a
 * fragment-scoped StockFinanceViewModel and an activity-scoped StockFinanceSubViewModel and hands
 * the stock to both. It then observes the sub view model's quarter data and starts the fetch. Each
 * response goes to the subclass's renderQuarterData, which fills the protected TextViews, and
 * refreshData calls that same method with null. setPercentText and setAmountText are shared
 * helpers that print -- for any value NumberChecks.isValid rejects.
 */
package com.fentalor.stock.module.quote.stockquote.finance;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.api.response.FinanceLatestQuarterResponse;
import com.fentalor.stock.module.quote.stockquote.port.fragment.Refreshable;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.ResourceUtils;
import com.fentalor.stock.views.state.StateLayout;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.utils.Utils;
import com.yx.quote.domainmodel.model.Stock;

import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import formatter.ColorUtils;
import numbers.NumberChecks;

import com.jakewharton.rxbinding4.view.RxView;

/**
 * The content view must contain the state layouts, clickable section rows and unit labels looked
 * up in the init methods, because each of those results is used straight after lookup without a
 * null check.
 */
public abstract class BaseFinaceListFragment extends BaseFragment implements Refreshable {
    /**
     * One StateLayout per section; each gets its own empty-state text in the matching init method.
     */
    protected StateLayout liabilityStateLayout;
    protected StateLayout profitStateLayout;
    protected StateLayout cashStateLayout;
    /**
     * Year-on-year views, paired one-to-one with the value views further down by the init methods.
     */
    protected TextView totalRevenuesYoy;
    protected TextView grossProfitYoy;
    protected TextView grossMarginYoy;
    protected TextView netIncomeYoy;
    protected TextView netIncomeMarginYoy;
    protected TextView roaYoy;
    protected TextView roeYoy;
    protected TextView epsYoy;

    protected TextView totalCurrentAssetsYoy;
    protected TextView totalCurrentLiabilitiesYoy;
    protected TextView currentRatioYoy;
    protected TextView totalAssetsYoy;
    protected TextView totalLiabilitiesYoy;
    protected TextView liabilitiesRatioYoy;
    protected TextView totalEquityYoy;

    protected TextView cashFromOperationsYoy;
    protected TextView cashFromInvestingYoy;
    protected TextView cashFromFinancingYoy;
    protected TextView netChangeInCashYoy;

    protected TextView totalRevenues;
    protected TextView grossProfit;
    protected TextView grossMargin;
    protected TextView netIncome;
    protected TextView netIncomeMargin;
    protected TextView roa;
    protected TextView roe;
    protected TextView eps;


    protected TextView cashFromOperations;
    protected TextView cashFromInvesting;
    protected TextView cashFromFinancing;
    protected TextView netChangeInCash;

    protected TextView totalCurrentAssets;
    protected TextView totalCurrentLiabilities;
    protected TextView currentRatio;
    protected TextView totalAssets;

    protected TextView totalLiabilities;
    protected TextView liabilitiesRatio;
    protected TextView totalEquity;


    /**
     * 现金流量表
     */
    protected TextView cashSelect;
    protected TextView cashYear;
    protected TextView cashCurrentType;

    /**
     * 负债表
     */
    protected TextView liabilitySelect;
    protected TextView liabilityYear;
    protected TextView liabilityCurrentType;

    /**
     * 利润表
     */
    protected TextView profitSelect;
    protected TextView profitYear;
    protected TextView profitCurrentType;

    /**
     * Scoped to this fragment, so each list fragment gets its own instance.
     */
    protected StockFinanceViewModel financeViewModel;

    /**
     * Scoped to the hosting activity, so every fragment in that activity asking for
     * StockFinanceSubViewModel gets the same instance and the same quarter data.
     */
    protected StockFinanceSubViewModel financeSubViewModel;

    /**
     * Not null once getBundleData has run, because of the fallback there.
     */
    protected Stock stock;

    @Override
    protected void getBundleData() {
        super.getBundleData();
        // getParcelable returns null when KEY_STOCK is absent, so the check below covers both
        // missing arguments and a missing entry.
        if (getArguments() != null) {
            stock = getArguments().getParcelable("KEY_STOCK");
        }
        // Falls back to hk/HSI so that the URL building in the init methods and both view models
        // have a stock to use.
        if (stock == null) {
            stock = Stock.newStock("hk", "HSI");
        }
    }

    @Override
    protected void initBaseView(View contentView) {
        super.initBaseView(contentView);
        // Views are bound before the observer is registered, so renderQuarterData never writes to
        // unbound fields; these init calls also read stock for their URLs, so getBundleData must
        // already have set it.
        initProfitViews(contentView);
        initLiabilityViews(contentView);
        initCashViews(contentView);
        financeViewModel = new ViewModelProvider(this).get(StockFinanceViewModel.class);
        financeViewModel.stock = stock;
        // requireActivity throws if the fragment is not attached at this point.
        financeSubViewModel = new ViewModelProvider(requireActivity()).get(StockFinanceSubViewModel.class);
        financeSubViewModel.setStock(stock);
        // With this fragment as lifecycle owner, delivery stops when it is destroyed, and a value
        // already held by the shared view model is delivered to the new observer once the fragment
        // is active.
        financeSubViewModel.getQuarterData().observe(this, this::handleQuarterResponse);
        // The fetch starts only after the observer is in place.
        financeSubViewModel.fetchData();
    }

    private void handleQuarterResponse(FinanceLatestQuarterResponse response) {
        renderQuarterData(response);
    }

    /**
     * Also called with null from refreshData, so implementations must accept a null response.
     */
    protected abstract void renderQuarterData(FinanceLatestQuarterResponse response);

    protected void initProfitViews(View contentView) {
        profitStateLayout = contentView.findViewById(R.id.state_profit_layout);
        profitStateLayout.setEmptyText(R.string.has_no_profit);

        // The stock id fills symbol and type=income selects the statement; the string is built
        // once here, so later changes to stock do not reach this click handler.
        String url = HttpDomainPath.buildWebUrl("/webapp/market/finance.html?symbol=" + stock.getId() + "&type=income");
        // throttleFirst lets the first tap through and drops further taps for 500 ms, so a quick
        // double tap opens only one page.
        RxView.clicks(contentView.findViewById(R.id.ll_profit))
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NextObserver<Unit>() {
                    @Override
                    public void onNext(Unit clickEvent) {
                        super.onNext(clickEvent);
                        CommonWebViewActivity.start(getContext(), getString(R.string.financial_detail), url);
                    }
                });

        profitCurrentType = contentView.findViewById(R.id.tv_profit_current_type);
        // The unit label starts out as the default value string inside the unit_str format.
        profitCurrentType.setText(ResourceUtils.formatString(R.string.unit_str, ResourceUtils.getString(R.string.stock_value_default)));

        profitYear = contentView.findViewById(R.id.tv_profit_year);
        totalRevenuesYoy = contentView.findViewById(R.id.tv_total_revenues_yoy);
        totalRevenues = contentView.findViewById(R.id.tv_total_revenues);
        grossProfitYoy = contentView.findViewById(R.id.tv_gross_profit_yoy);
        grossProfit = contentView.findViewById(R.id.tv_gross_profit);
        grossMarginYoy = contentView.findViewById(R.id.tv_gross_margin_yoy);
        grossMargin = contentView.findViewById(R.id.tv_gross_margin);
        netIncomeYoy = contentView.findViewById(R.id.tv_net_income_yoy);
        netIncome = contentView.findViewById(R.id.tv_net_income);
        netIncomeMarginYoy = contentView.findViewById(R.id.tv_net_income_margin_yoy);
        netIncomeMargin = contentView.findViewById(R.id.tv_net_income_margin);
        roaYoy = contentView.findViewById(R.id.tv_roa_yoy);
        roa = contentView.findViewById(R.id.tv_roa);
        roeYoy = contentView.findViewById(R.id.tv_roe_yoy);
        roe = contentView.findViewById(R.id.tv_roe);
        epsYoy = contentView.findViewById(R.id.tv_eps_yoy);
        eps = contentView.findViewById(R.id.tv_eps);

        profitSelect = contentView.findViewById(R.id.tv_profit_select);
    }

    protected void initLiabilityViews(View contentView) {
        liabilityStateLayout = contentView.findViewById(R.id.state_liability_layout);
        liabilityStateLayout.setEmptyText(R.string.has_no_liability);

        // Same pattern as the profit section, with type=balance for the balance-sheet page.
        String url = HttpDomainPath.buildWebUrl("/webapp/market/finance.html?symbol=" + stock.getId() + "&type=balance");
        RxView.clicks(contentView.findViewById(R.id.ll_liability))
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NextObserver<Unit>() {
                    @Override
                    public void onNext(Unit clickEvent) {
                        super.onNext(clickEvent);
                        CommonWebViewActivity.start(getContext(), getString(R.string.financial_detail), url);
                    }
                });

        liabilityCurrentType = contentView.findViewById(R.id.tv_liability_current_ype);
        liabilityCurrentType.setText(ResourceUtils.formatString(R.string.unit_str, ResourceUtils.getString(R.string.stock_value_default)));

        liabilityYear = contentView.findViewById(R.id.tv_liability_year);
        totalCurrentAssetsYoy = contentView.findViewById(R.id.tv_total_current_assets_yoy);
        totalCurrentAssets = contentView.findViewById(R.id.total_current_assets);
        totalCurrentLiabilitiesYoy = contentView.findViewById(R.id.tv_total_current_liabilities_yoy);
        totalCurrentLiabilities = contentView.findViewById(R.id.tv_total_current_liabilities);
        currentRatioYoy = contentView.findViewById(R.id.tv_current_ratio_yoy);
        currentRatio = contentView.findViewById(R.id.tv_current_ratio);
        totalAssetsYoy = contentView.findViewById(R.id.tv_total_assets_yoy);
        totalAssets = contentView.findViewById(R.id.tv_total_assets);
        totalLiabilitiesYoy = contentView.findViewById(R.id.tv_total_liabilities_yoy);
        totalLiabilities = contentView.findViewById(R.id.tv_total_liabilities);
        liabilitiesRatioYoy = contentView.findViewById(R.id.tv_liabilities_ratio_yoy);
        liabilitiesRatio = contentView.findViewById(R.id.tv_liabilities_ratio);
        totalEquityYoy = contentView.findViewById(R.id.tv_total_equity_yoy);
        totalEquity = contentView.findViewById(R.id.tv_total_equity);

        liabilitySelect = contentView.findViewById(R.id.tv_liability_select);
    }

    protected void initCashViews(View contentView) {
        cashStateLayout = contentView.findViewById(R.id.state_cash_layout);
        cashStateLayout.setEmptyText(R.string.has_no_cash);

        // Same pattern again, with type=cashflow for the cash-flow page.
        String url = HttpDomainPath.buildWebUrl("/webapp/market/finance.html?symbol=" + stock.getId() + "&type=cashflow");
        RxView.clicks(contentView.findViewById(R.id.ll_cash))
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NextObserver<Unit>() {
                    @Override
                    public void onNext(Unit clickEvent) {
                        super.onNext(clickEvent);
                        CommonWebViewActivity.start(getContext(), getString(R.string.financial_detail), url);
                    }
                });

        cashCurrentType = contentView.findViewById(R.id.tv_cash_current_ype);
        cashCurrentType.setText(ResourceUtils.formatString(R.string.unit_str, ResourceUtils.getString(R.string.stock_value_default)));

        cashYear = contentView.findViewById(R.id.tv_cash_year);
        cashFromOperationsYoy = contentView.findViewById(R.id.tv_cash_from_operations_yoy);
        cashFromOperations = contentView.findViewById(R.id.tv_cash_from_operations);
        cashFromInvestingYoy = contentView.findViewById(R.id.tv_cash_from_investing_yoy);
        cashFromInvesting = contentView.findViewById(R.id.tv_cash_from_investing);
        cashFromFinancingYoy = contentView.findViewById(R.id.tv_cash_from_financing_yoy);
        cashFromFinancing = contentView.findViewById(R.id.tv_cash_from_financing);
        netChangeInCashYoy = contentView.findViewById(R.id.tv_net_change_in_cash_yoy);
        netChangeInCash = contentView.findViewById(R.id.tv_net_change_in_cash);

        cashSelect = contentView.findViewById(R.id.tv_cash_select);
    }


    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Only the enter transition plays left_in_right; returning null otherwise leaves exit to
        // the fragment framework's default handling.
        if (enter) {
            return AnimationUtils.loadAnimation(mActivity, R.anim.left_in_right);
        }
        return null;
    }


    @Override
    public void refreshData() {
        // Re-renders with a null response instead of fetching again.
        renderQuarterData(null);
    }

    /**
     * Shows -- when isValidNumber returns true; otherwise shows the value passed through
     * Utils.reBuildNum with 2 as its first argument, followed by a percent sign.
     */
    public void setPercentText(double value, TextView view) {
        if (isValidNumber(value)) {
            view.setText("--");
        } else {
            view.setText(Utils.reBuildNum(2, value) + "%");
        }
    }


    /**
     * Returns the negation of NumberChecks.isValid, so true means the value was rejected; both
     * text setters treat true as the cue to print --.
     */
    public boolean isValidNumber(double value) {
        return !NumberChecks.isValid(value);
    }

    /**
     * Same -- rule as setPercentText, but an accepted value goes through ColorUtils.formatAmount
     * with no suffix.
     */
    public void setAmountText(double value, TextView view) {
        if (isValidNumber(value)) {
            view.setText("--");
        } else {
            view.setText(ColorUtils.formatAmount(value));
        }
    }
}
