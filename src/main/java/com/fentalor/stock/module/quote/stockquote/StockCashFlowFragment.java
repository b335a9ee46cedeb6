/*
 * Shows the stock's inflow, outflow and net flow for the day, in millions, on one text line. When
 * the view is created, it asks the quote manager for the stock's time-sharing stream at the user's
 * quote permission for that market. It then hands the points for the stock's id to show(). show()
 * classes each point's traded amount by comparing its price with the previous point's price.
 */
package com.fentalor.stock.module.quote.stockquote;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fentalor.stock.R;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.data.TimeSharingData;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The day's capital flow of the stock: what traded on a rising price flowed in, what traded on a
 * falling one flowed out, from today's time-sharing points.
 */
public class StockCashFlowFragment extends BaseFragment {

    private TextView flowView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_stock_cash_flow;
    }

    @Override
    protected void initBaseView(View root) {
        super.initBaseView(root);
        flowView = root.findViewById(R.id.cash_flow_value);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Relies on the page's StockDetailViewModel having its stock set before this view is
        // created.
        Stock stock = StockDetailViewModel.of(this).stock;
        int permission = SingleManager.getUserInfo().getQuotePermission(stock.getMarket());
        QuoteModelHelper.getQuoteManager()
                .requestStream(QuoteManager.buildMultipleTimeSharingStream(Collections.singletonList(stock), 1, permission))
                .compose(bindToLifecycle())
                .subscribe(stream -> show(stream.getDataInfos().get(stock.getId())), e -> YXLog.e(TAG, e));
    }

    private void show(List<TimeSharingData> points) {
        // With no points for the stock, the text keeps whatever it showed before.
        if (points == null || points.isEmpty()) {
            return;
        }
        double in = 0;
        double out = 0;
        // Starts at 1 because each point is judged against the one before, so the first point's
        // amount counts nowhere. An unchanged price counts as inflow. For example, prices 10, 10,
        // 9.5 with volumes 100, 200, 300: point 1 adds 2000 to in, and point 2 adds 2850 to out,
        // so the net is -850.
        for (int i = 1; i < points.size(); i++) {
            double amount = points.get(i).getVolume() * points.get(i).getPrice();
            if (points.get(i).getPrice() >= points.get(i - 1).getPrice()) {
                in += amount;
            } else {
                out += amount;
            }
        }
        flowView.setText(getString(R.string.cash_flow_row, millions(in), millions(out), millions(in - out)));
    }

    private static String millions(double value) {
        // Scales to millions with two decimals; Locale.ROOT keeps a dot as the decimal separator.
        // For example, 2,345,678 gives "2.35M" and -850 gives "-0.00M".
        return String.format(Locale.ROOT, "%.2fM", value / 1e6);
    }
}
