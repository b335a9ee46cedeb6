/*
 * A DerivativeSectionView with one row for the underlying. setAsset fills the row and records the
 * derivative type. A tap on the view launches DerivativeStockListActivity with that type and
 * passes the returned market and symbol to the listener. Taps do nothing until both setAsset and
 * setUnderlyingListener have been called.
 */
package com.fentalor.stock.module.quote.market.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.activity.result.contract.ActivityResultContracts;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.bean.AssetQuote;
import com.fentalor.stock.module.quote.market.DerivativeStockListActivity;
import com.fentalor.stock.utils.MarketUtils;
import com.yx.basic.utils.Utils;

/**
 * The underlying of a derivatives page: its name, price and change. A tap opens the underlying
 * picker of the page's type and hands the pick to the listener.
 */
public class UnderlyingItemView extends DerivativeSectionView {

    public interface UnderlyingListener {
        void setUnderlying(String market, String symbol);
    }

    private final View row;
    private UnderlyingListener listener;
    private String type;

    public UnderlyingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTitle(context.getString(R.string.derivative_switch));
        row = addRow(R.layout.item_derivative_row, null, null);
        setOnClickListener(v -> pick());
    }

    public void setUnderlyingListener(UnderlyingListener listener) {
        this.listener = listener;
    }

    public void setAsset(String type, AssetQuote asset) {
        this.type = type;
        // The latest price arrives as a whole number scaled by 10 to the power priceBase and is
        // shown with priceBase decimals; for example, 12345 with a base of 2 becomes 123.45.
        double scale = Math.pow(10, asset.getPriceBase());
        int color = MarketUtils.getPriceColor(asset.getPctchng());
        setText(row, R.id.tv_name, asset.getName(), 0);
        setText(row, R.id.tv_value1, Utils.addCommaForNumStr(asset.getPriceBase(), asset.getLatestPrice() / scale), color);
        // pctchng is divided by 100 before it is shown with two decimals, so 152 gives 1.52
        // followed by %.
        setText(row, R.id.tv_value2, Utils.reBuildNumWidthSign(2, asset.getPctchng() / 100d) + "%", color);
    }

    private void pick() {
        if (type == null || listener == null) {
            return;
        }
        // The view's context must be a ComponentActivity, or this cast throws.
        ComponentActivity activity = (ComponentActivity) getContext();
        Intent intent = new Intent(activity, DerivativeStockListActivity.class).putExtra("DerivativeType", type);
        // The registry key contains the type, and the result goes to this callback. Only RESULT_OK
        // with data hands key_market and key_symbol on; a cancel changes nothing.
        activity.getActivityResultRegistry().register("underlying_" + type, new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                        listener.setUnderlying(result.getData().getStringExtra("key_market"),
                                result.getData().getStringExtra("key_symbol"));
                    }
                }).launch(intent);
    }
}
