/*
 * Exposes the views of the traditional quote page, whose root is an ObservableScrollView holding a
 * StockQuoteHeaderView, a StockPankouView, chart, index and deal views, three ViewStubs, a text
 * view and a plain view. The constructor looks each one up once, and inflate and bind are the only
 * ways to create the binding; both end in that constructor.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.views.ObservableScrollView;
import com.fentalor.stock.module.quote.view.stockdetail.StockChartView;
import com.fentalor.stock.module.quote.view.stockdetail.StockDealView;
import com.fentalor.stock.module.quote.view.stockdetail.StockIndexView;
import com.fentalor.stock.module.quote.view.stockdetail.StockPankouView;
import com.fentalor.stock.module.quote.view.stockdetail.StockQuoteHeaderView;

/**
 * View binding of fragment_traditional_quote.xml.
 */
public final class FragmentTraditionalQuoteBinding implements ViewBinding {

    @NonNull
    private final ObservableScrollView rootView;
    @NonNull
    public final StockQuoteHeaderView stockCodeText;
    @NonNull
    public final StockPankouView internationalSubView;
    @NonNull
    public final StockChartView chartView;
    @NonNull
    public final StockIndexView indexView;
    @NonNull
    public final StockDealView subAmountKeyText;
    /**
     * These three fields keep the ViewStub objects themselves. Once a stub is inflated it leaves
     * the hierarchy, so the view it produces must be taken from ViewStub.inflate or looked up by
     * its own id, not read through these fields.
     */
    @NonNull
    public final ViewStub subscribeMoneyText;
    @NonNull
    public final ViewStub brokerBmpStub;
    @NonNull
    public final ViewStub originalChargeText;
    @NonNull
    public final View modeRadioGroup;
    @NonNull
    public final ObservableScrollView totalFeeText;
    @NonNull
    public final TextView stockNameText;

    private FragmentTraditionalQuoteBinding(@NonNull ObservableScrollView rootView) {
        this.rootView = rootView;
        stockCodeText = rootView.findViewById(R.id.stock_code_text);
        internationalSubView = rootView.findViewById(R.id.international_sub_view);
        chartView = rootView.findViewById(R.id.chart_view);
        indexView = rootView.findViewById(R.id.index_view);
        subAmountKeyText = rootView.findViewById(R.id.sub_amount_key_text);
        subscribeMoneyText = rootView.findViewById(R.id.subscribe_money_text);
        brokerBmpStub = rootView.findViewById(R.id.broker_bmp_stub);
        originalChargeText = rootView.findViewById(R.id.original_charge_text);
        modeRadioGroup = rootView.findViewById(R.id.mode_radio_group);
        // The scroll-view root is exposed a second time under this name, so totalFeeText and
        // getRoot are one object.
        totalFeeText = rootView;
        stockNameText = rootView.findViewById(R.id.stock_name_text);
    }

    @NonNull
    @Override
    public ObservableScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentTraditionalQuoteBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentTraditionalQuoteBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The view is inflated unattached, with parent used only for layout params. When
        // attachToParent is true the result is added by hand below, and parent must then be
        // non-null.
        View root = inflater.inflate(R.layout.fragment_traditional_quote, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentTraditionalQuoteBinding bind(@NonNull View rootView) {
        // A root of any other type fails the cast with ClassCastException.
        return new FragmentTraditionalQuoteBinding((ObservableScrollView) rootView);
    }
}
