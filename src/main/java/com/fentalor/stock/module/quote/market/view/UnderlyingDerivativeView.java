/*
 * Wraps an UnderlyingItemView and adds one more row beneath its underlying row for the derivative
 * counts. updateUnderlyingDerivative refreshes both from one AssetWarrantResponse, and
 * setUnderlyingView only forwards the pick listener to the inner view.
 */
package com.fentalor.stock.module.quote.market.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.response.AssetWarrantResponse;

/**
 * The underlying of a derivatives page and how many derivatives it has: bulls and bears (mode 1,
 * CBBCs) or calls and puts (mode 0, warrants).
 */
public class UnderlyingDerivativeView extends LinearLayout {

    private final UnderlyingItemView itemView;
    private final View countsRow;

    public UnderlyingDerivativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        itemView = new UnderlyingItemView(context, null);
        addView(itemView);
        // The counts row is added once here and reused, so each update only rewrites its text.
        countsRow = itemView.addRow(R.layout.item_derivative_row, null, null);
    }

    public void setUnderlyingView(UnderlyingItemView.UnderlyingListener listener) {
        itemView.setUnderlyingListener(listener);
    }

    public void updateUnderlyingDerivative(AssetWarrantResponse data, int mode) {
        // Mode 1 passes the type cbbc and any other mode passes warrant; the inner view keeps that
        // type to choose which picker a tap opens.
        itemView.setAsset(mode == 1 ? "cbbc" : "warrant", data.getAsset());
        DerivativeSectionView.setText(countsRow, R.id.tv_name, mode == 1
                ? getContext().getString(R.string.derivative_bull_bear_count, data.getBull(), data.getBear())
                : getContext().getString(R.string.derivative_call_put_count, data.getCall(), data.getPut()), 0);
    }
}
