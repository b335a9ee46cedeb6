/*
 * A vertical strip that holds only a broker-queue title; it keeps no queue data, and its observer
 * takes each quote without changing anything.
 */
package com.fentalor.stock.module.quote.view.stockdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.fentalor.stock.R;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;

/**
 * The HK broker queue of a level-2 quote: the brokers at the best bid and ask. The quote host here
 * sends no queue, so its lines stay empty.
 */
public class StockBrokerTraditionalView extends LinearLayout {

    /**
     * Accepts every quote and does nothing with it, so observing it never alters the view as
     * built.
     */
    public final Observer<QuoteInfo> quoteInfoObserver = info -> { };

    public StockBrokerTraditionalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TextView title = new TextView(context);
        title.setText(R.string.broker_queue);
        addView(title);
    }
}
