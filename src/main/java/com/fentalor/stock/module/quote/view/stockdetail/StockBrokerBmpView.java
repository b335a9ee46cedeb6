/*
 * On the first quote with a stock it rebuilds its rows: a title, then one row per broker code from
 * BrokerManager, each named by its broker and tapping through to EconomicDetailActivity with its
 * index into the full broker list. Each row then asks NewsHttpLoader for that broker's holding
 * history and, on a non-empty answer, adds the first entry's holding ratio. Later quotes load
 * nothing until setNeedRequest(true).
 */
package com.fentalor.stock.module.quote.view.stockdetail;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.EconomicDetailActivity;
import com.fentalor.stock.module.quote.stockquote.api.NewsHttpLoader;
import com.fentalor.stock.module.quote.stockquote.api.response.EconomicBroker;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import broker.BrokerManager;

/**
 * The brokers holding the HK stock: each broker of the broker list with its latest holding of
 * the stock; a tap opens that broker's holding detail, the others a swipe away.
 */
public class StockBrokerBmpView extends LinearLayout {

    private static final String TAG = "StockBrokerBmpView";
    public String stockCode;
    private boolean needRequest = true;

    /**
     * Clearing the flag before loading means only one quote triggers a load.
     */
    public final Observer<QuoteInfo> quoteInfoObserver = info -> {
        if (info != null && info.getStock() != null && needRequest) {
            needRequest = false;
            load(info.getStock());
        }
    };

    public StockBrokerBmpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setNeedRequest(boolean needRequest) {
        this.needRequest = needRequest;
    }

    private void load(Stock stock) {
        stockCode = stock.getId();
        removeAllViews();
        TextView title = new TextView(getContext());
        title.setText(R.string.broker_holding);
        addView(title);
        // Built in the same order as the rows, so a row's index picks its own broker from this
        // list.
        ArrayList<Parcelable> brokers = new ArrayList<>();
        List<String> codes = BrokerManager.getInstance().getBrokerCodes();
        for (String code : codes) {
            brokers.add(new EconomicBroker(code));
        }
        for (int i = 0; i < codes.size(); i++) {
            String code = codes.get(i);
            TextView row = new TextView(getContext());
            row.setPadding(0, 8, 0, 8);
            row.setText(BrokerManager.getInstance().getBrokerById(code));
            int index = i;
            row.setOnClickListener(v -> EconomicDetailActivity.start(getContext(), stock, index, brokers));
            addView(row);
            // One request per broker; each reply updates only the row captured with it, and a
            // failed or empty reply leaves the plain broker name.
            new NewsHttpLoader().getEconomicHistory(stockCode, code, 0, 1).subscribe(response -> {
                if (response.isSuccess() && response.getData() != null && !response.getData().getList().isEmpty()) {
                    // Locale.ROOT keeps the decimal point a dot, and the doubled percent sign
                    // prints one, so a ratio of 12.3456 shows as the name followed by 12.35%.
                    row.setText(String.format(Locale.ROOT, "%s  %.2f%%", BrokerManager.getInstance().getBrokerById(code),
                            response.getData().getList().get(0).holdRatio));
                }
            }, e -> YXLog.e(TAG, e));
        }
    }
}
