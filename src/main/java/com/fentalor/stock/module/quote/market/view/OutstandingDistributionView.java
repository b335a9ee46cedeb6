/*
 * Fills a DerivativeSectionView with a table: a first row holding the underlying's price, then one
 * row per outstanding bean with its call price, a bull or bear label in the rise or fall colour,
 * and the outstanding count. Each update clears the old rows first, so every call rebuilds the
 * whole table from the given response.
 */
package com.fentalor.stock.module.quote.market.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.response.PearBullOutstandingResponse;
import com.fentalor.stock.utils.MarketUtils;
import com.yx.basic.utils.Utils;

/**
 * An underlying's CBBCs outstanding at each call price, bears above the underlying's price and
 * bulls below; an index's prices show in whole points. Shown from its first data on.
 */
public class OutstandingDistributionView extends DerivativeSectionView {

    public OutstandingDistributionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTitle(context.getString(R.string.derivative_outstanding_title));
    }

    /**
     * price: the underlying's price to show; null shows the data's own.
     */
    public void updateOutstanding(PearBullOutstandingResponse data, Double price) {
        clearRows();
        setVisibility(View.VISIBLE);
        // Decimal places for every price on the table: 0 for an index and 3 otherwise, so one
        // scale serves both the price row and the call-price rows.
        int scale = data.isIndex() ? 0 : 3;
        View now = addRow(R.layout.item_derivative_row, null, null);
        setText(now, R.id.tv_name, getContext().getString(R.string.derivative_outstanding_price), 0);
        setText(now, R.id.tv_value2, Utils.addCommaForNumStr(scale, price == null ? data.getPrice() : price), 0);
        // A response without a list still shows the price row and then stops.
        if (data.getList() == null) {
            return;
        }
        for (PearBullOutstandingResponse.OutstandingBean bean : data.getList()) {
            View row = addRow(R.layout.item_derivative_row, null, null);
            // Only type 2 counts as a bull; every other type value is shown as a bear and gets the
            // falling colour (-1).
            boolean bull = bean.getType() == 2;
            setText(row, R.id.tv_name, Utils.addCommaForNumStr(scale, bean.getCallPrice()), 0);
            setText(row, R.id.tv_value1, getContext().getString(bull ? R.string.derivative_bull : R.string.derivative_bear),
                    MarketUtils.getPriceColor(bull ? 1 : -1));
            setText(row, R.id.tv_value2, Utils.addCommaForLongNum(bean.getOutstanding()), 0);
        }
    }
}
