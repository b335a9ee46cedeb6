/*
 * Shows one CrossData as a single formatted string; the view keeps no state beyond its text, so
 * each call replaces the previous day.
 */
package com.fentalor.stock.module.quote.view.economic;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.fentalor.stock.R;
import com.yx.basic.utils.Utils;

/**
 * The economic chart's cross-line panel: the day touched, its holding ratio, close, change in
 * shares held and short selling.
 */
public class EconomicCrossView extends AppCompatTextView {

    public EconomicCrossView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCrossData(CrossData data) {
        // The resource gets, in order, the date, the ratio with two decimals, the close with
        // three, then the change and short selling through formatVolume.
        setText(getContext().getString(R.string.economic_cross_text, data.date, Utils.reBuildNum(2, data.primaryValue),
                Utils.reBuildNum(3, data.secondaryValue), EconomicChartHelper.formatVolume(data.changeVolume),
                EconomicChartHelper.formatVolume(data.shortSellingCount)));
    }
}
