/*
 * setType picks the direction, which sets the title and the colour of amounts and bars: the rise
 * colour for inflow, the fall colour for outflow. updateFundFlow refills the rows from a response,
 * giving each bar a weight equal to its absolute net flow over the largest one passed in.
 */
package com.fentalor.stock.module.quote.market.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.response.FundFlowResponse;
import com.fentalor.stock.utils.MarketUtils;

import formatter.ColorUtils;

/**
 * A net-inflow top ("inflow") or net-outflow top ("outflow") of a derivative type: each underlying
 * with a bar as long as its net flow against the largest one, and the amount.
 */
public class FundFlowView extends DerivativeSectionView {

    /**
     * False until setType is called with "inflow"; any other direction counts as outflow.
     */
    private boolean inflow;

    public FundFlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setType(String type, String direction) {
        inflow = "inflow".equals(direction);
        setTitle(getContext().getString(inflow ? R.string.derivative_inflow_title : R.string.derivative_outflow_title,
                typeName(getContext(), type)));
    }

    public void updateFundFlow(FundFlowResponse data, double maxNetInflow) {
        clearRows();
        // A null list leaves only the title, and the view stays visible.
        if (data.getList() == null) {
            return;
        }
        int color = MarketUtils.getPriceColor(inflow ? 1 : -1);
        for (FundFlowResponse.FundFlowListBean bean : data.getList()) {
            FundFlowResponse.Asset asset = bean.getAsset();
            View row = addRow(R.layout.item_fund_flow, asset.getMarket(), asset.getSymbol());
            setText(row, R.id.tv_name, asset.getName(), 0);
            setText(row, R.id.tv_value1, ColorUtils.formatAmount(asset.getNetInflow()), color);
            // The bar's layout weight is the absolute net over the max: 150 against a max of 300
            // gives 0.5, and a max of 0 gives 0 so nothing divides by zero.
            View bar = row.findViewById(R.id.bar);
            bar.setBackgroundColor(color);
            ((LinearLayout.LayoutParams) bar.getLayoutParams()).weight =
                    maxNetInflow == 0 ? 0 : (float) (Math.abs(asset.getNetInflow()) / maxNetInflow);
        }
    }
}
