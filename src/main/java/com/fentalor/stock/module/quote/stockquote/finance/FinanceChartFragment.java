/*
 * Container fragment that puts the income, balance and cash-flow chart fragments into three frames
 * of fragment_finance_chart and slides in with right_in_left when entering.
 */
package com.fentalor.stock.module.quote.stockquote.finance;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.fentalor.stock.R;
import com.yx.basic.base.BaseFragment;

public class FinanceChartFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_finance_chart;
    }


    @Override
    protected void initBaseView(View contentView) {
        super.initBaseView(contentView);
        addChartFragments();
    }

    /**
     * A single transaction fills all three frames, so they are committed together. replace swaps
     * out anything already in a frame instead of stacking, and the child manager ties the charts
     * to this fragment's lifecycle.
     */
    private void addChartFragments() {
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_finance_income, new FinanceIncomeChartFragment())
                .replace(R.id.fl_finance_balance, new FinanceBalanceChartFragment())
                .replace(R.id.fl_finance_cashflow, new FinanceCashflowChartFragment())
                .commit();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Only the enter transition is animated; any other case returns null.
        if (enter) {
            return AnimationUtils.loadAnimation(mActivity, R.anim.right_in_left);
        }
        return null;
    }
}
