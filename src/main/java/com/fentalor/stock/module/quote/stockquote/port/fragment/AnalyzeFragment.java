/*
 * Once the view exists, fetches the stock's K-line through the quote HTTP loader, using the user's
 * quote permission for the stock's market. It then writes the averages of the last 5 and 20 closes
 * into one text view, with an up or down word. The request is bound to the fragment's lifecycle.
 * Failures are only logged, and unsuccessful or empty responses leave the text as it was.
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
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.data.KLineData;

import java.util.List;
import java.util.Locale;

/**
 * The stock's trend: its 5-day against its 20-day average close, from the daily K-line.
 */
public class AnalyzeFragment extends BaseFragment {

    private TextView trendView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_analyze;
    }

    @Override
    protected void initBaseView(View root) {
        super.initBaseView(root);
        trendView = root.findViewById(R.id.analyze_value);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The stock comes from the detail page's shared view model, so it must already be set when
        // this view is created, or reading its market fails.
        Stock stock = StockDetailViewModel.of(this).stock;
        int permission = SingleManager.getUserInfo().getQuotePermission(stock.getMarket());
        QuoteModelHelper.getQuoteHttpLoader().queryKLineDatas(stock, "7", "0", "1", "20", permission)
                .compose(bindToLifecycle())
                .subscribe(response -> {
                    if (response.isSuccess() && response.getData() != null) {
                        show(response.getData().toKLineDatas());
                    }
                }, e -> YXLog.e(TAG, e));
    }

    private void show(List<KLineData> bars) {
        if (bars == null || bars.isEmpty()) {
            return;
        }
        double ma5 = average(bars, 5);
        double ma20 = average(bars, 20);
        // Up when the short average is at or above the long one, so a tie counts as up.
        trendView.setText(String.format(Locale.ROOT, "MA5 %.2f  MA20 %.2f  %s", ma5, ma20,
                getString(ma5 >= ma20 ? R.string.analyze_up : R.string.analyze_down)));
    }

    /**
     * Averages the closes of the last days entries in list order; with fewer entries it uses them
     * all, e.g. 12 bars give an MA20 over 12 closes. The caller's non-empty check keeps n above
     * zero.
     */
    private static double average(List<KLineData> bars, int days) {
        double sum = 0;
        int n = Math.min(days, bars.size());
        for (int i = bars.size() - n; i < bars.size(); i++) {
            sum += bars.get(i).getClose();
        }
        return sum / n;
    }
}
