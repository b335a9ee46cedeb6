/*
 * Rebuilds its rows from each signal response: one row per signal with the name, a bull or bear
 * label and the change, each row opening its security's detail. The title names the derivative
 * type given to setType.
 */
package com.fentalor.stock.module.quote.market.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.response.PbSignalResponse;
import com.fentalor.stock.utils.MarketUtils;
import com.yx.basic.utils.Utils;

/**
 * The bull/bear signals of a derivative type: the underlying, its signal, its change. Hidden while
 * there are none.
 */
public class BullAndBearView extends DerivativeSectionView {

    public BullAndBearView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setType(String type) {
        setTitle(getContext().getString(R.string.derivative_signal_title, typeName(getContext(), type)));
    }

    public void setData(PbSignalResponse data) {
        clearRows();
        // Old rows are cleared before this check, so a hidden section keeps no stale rows.
        if (data.getList() == null || data.getList().isEmpty()) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        for (PbSignalResponse.SignalBean bean : data.getList()) {
            View row = addRow(R.layout.item_derivative_row, bean.getMarket(), bean.getSymbol());
            // Only signal 1 is bull; any other value shows as bear.
            boolean bull = bean.getSignal() == 1;
            setText(row, R.id.tv_name, bean.getName(), 0);
            setText(row, R.id.tv_value1, getContext().getString(bull ? R.string.derivative_bull : R.string.derivative_bear),
                    MarketUtils.getPriceColor(bull ? 1 : -1));
            // The change text gets a percent sign and is coloured by the change's own sign.
            setText(row, R.id.tv_value2, Utils.reBuildNumWidthSign(2, bean.getRoc()) + "%", MarketUtils.getPriceColor(bean.getRoc()));
        }
    }
}
