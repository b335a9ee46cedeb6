package com.fentalor.stock.module.quote.view.stockdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.fentalor.stock.R;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;

/**
 * The brokers holding the HK stock.
 */
public class StockBrokerBmpView extends LinearLayout {

    public String stockCode;
    private boolean needRequest = true;

    public final Observer<QuoteInfo> quoteInfoObserver = info -> {
        if (needRequest) {
            needRequest = false;
        }
    };

    public StockBrokerBmpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TextView title = new TextView(context);
        title.setText(R.string.broker_holding);
        addView(title);
    }

    public void setNeedRequest(boolean needRequest) {
        this.needRequest = needRequest;
    }
}
