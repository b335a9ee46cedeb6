/*
 * Watches the detail page's shared quote info for the lifetime of the view. On each update it
 * writes the option's intrinsic value and time value, each as a percentage of the current price,
 * into one text row.
 */
package com.fentalor.stock.module.quote.stockquote.port.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel;
import com.yx.basic.base.BaseFragment;
import com.yx.quote.domainmodel.model.quote.data.QuoteData;

import java.util.Locale;

/**
 * The option's price split into its intrinsic and time value, as a share of the price.
 */
public class OptionAnalyzeFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_analyze;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView value = view.findViewById(R.id.analyze_value);
        StockDetailViewModel.of(this).getQuoteInfoLiveData().observe(getViewLifecycleOwner(), info -> {
            QuoteData data = info.getQuote_data();
            // Skips the update when there is no quote, no intrinsic value or a price that isn't
            // positive, which also keeps the division away from zero. Example: an intrinsic value
            // of 2 at a price of 5 shows 40.0%.
            if (data != null && data.getInValue() != null && data.getNow() > 0) {
                value.setText(getString(R.string.option_analyze_row,
                        String.format(Locale.ROOT, "%.1f%%", data.getInValue() / data.getNow() * 100),
                        String.format(Locale.ROOT, "%.1f%%", data.getTimeValue() / data.getNow() * 100)));
            }
        });
    }
}
