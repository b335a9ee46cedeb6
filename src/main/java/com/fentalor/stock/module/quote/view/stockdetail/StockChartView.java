/*
 * Builds five tab titles, each tied by index to a row of TYPES, and keeps one tab selected.
 * Selecting a tab, the first quote and onStart run showPanel and load: showPanel rebuilds the
 * detail grid for the stock's kind and the tab's columns, and load fetches the tab's series into
 * the canvas. Loading needs the lifecycle started and a view model with a stock, and it cancels
 * any earlier request first, so only the latest tab's reply draws.
 */
package com.fentalor.stock.module.quote.view.stockdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.TimeSharingData;

import java.util.Collections;
import java.util.List;

import app.chart.MinuteChartPanel;
import app.chart.PankouChartPanel;
import app.chart.PriceChartPanel;
import io.reactivex.rxjava3.disposables.Disposable;
import quote.detail.DetailCallbacks;

/**
 * The quote tab's chart: tabs for today's and five days' time-sharing and the day, week and month
 * K-lines, the chart drawn from the quote server's series, and under it the chart panel of the
 * stock's kind, whose rows follow the chart type.
 */
public class StockChartView extends LinearLayout implements DefaultLifecycleObserver {

    private static final String TAG = "StockChartView";
    private static final int[] TITLES = {R.string.chart_time_sharing, R.string.chart_five_day,
            R.string.chart_day_k, R.string.chart_week_k, R.string.chart_month_k};
    /**
     * Each tab's chart type for the panels' buildColumns (type, sub type, isFive), and its series:
     * time-sharing days (1, 5), or the K-line type (7 day, 8 week, 9 month).
     */
    private static final int[][] TYPES = {{1, 0, 0, 1}, {2, 0, 1, 5}, {2, 0, 0, 7}, {1, 0, 1, 8}, {4, 0, 0, 9}};

    private final StockChartCanvas canvas;
    private final TextView caption;
    private final DetailGridView panel;
    private final LinearLayout tabs;
    private StockDetailViewModel viewModel;
    /**
     * The latest quote; null until the first one after setViewModel, and both showPanel and the
     * one-day close depend on it.
     */
    private QuoteInfo quote;
    private int tab;
    /**
     * True between onStart and onStop; load does nothing while it is false.
     */
    private boolean started;
    /**
     * The one outstanding series request, disposed before a new one starts and on stop.
     */
    private Disposable request;

    public final Observer<QuoteInfo> quoteInfoObserver = this::onQuote;

    public StockChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_stock_chart, this, true);
        canvas = findViewById(R.id.chart_canvas);
        caption = findViewById(R.id.chart_caption);
        panel = findViewById(R.id.chart_panel);
        tabs = findViewById(R.id.chart_tabs);
        for (int i = 0; i < TITLES.length; i++) {
            TextView title = (TextView) LayoutInflater.from(context).inflate(R.layout.item_chart_tab, tabs, false);
            title.setText(TITLES[i]);
            int index = i;
            title.setOnClickListener(v -> selectTab(index));
            tabs.addView(title);
        }
        // Selects the first tab at once; showPanel and load both return early here because no
        // quote or view model exists yet.
        selectTab(0);
    }

    /**
     * The stock whose chart shows, from its first quote on.
     */
    public void setViewModel(StockDetailViewModel viewModel) {
        this.viewModel = viewModel;
        // Clearing the quote makes the next one count as first, so the panel and the series follow
        // the new stock.
        quote = null;
    }

    public void selectTab(int index) {
        tab = index;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).setSelected(i == index);
        }
        showPanel();
        load();
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        started = true;
        load();
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        started = false;
        if (request != null) {
            request.dispose();
        }
    }

    private void onQuote(QuoteInfo info) {
        // Only the first quote triggers showPanel and load, since the panel's kind needs a stock;
        // later quotes need only a rebind.
        boolean first = quote == null;
        quote = info;
        if (first) {
            showPanel();
            load();
        }
        panel.bind(info);
    }

    /**
     * Inline warrants (type2 303), other warrants and CBBCs, and the rest.
     */
    private static DetailCallbacks panelFor(Stock stock) {
        if (stock.getType1() == 3) {
            return stock.getType2() == 303 ? new MinuteChartPanel() : new PriceChartPanel();
        }
        return new PankouChartPanel();
    }

    private void showPanel() {
        // Without a quote the stock's kind is unknown, so the panel is left as it was.
        if (quote == null || quote.getStock() == null) {
            return;
        }
        DetailCallbacks model = panelFor(quote.getStock());
        int[] type = TYPES[tab];
        // The third TYPES entry becomes the boolean flag: 1 is true, anything else false.
        panel.setModel(model, model.buildColumns(type[0], type[1], type[2] == 1));
        panel.bind(quote);
    }

    private void load() {
        if (!started || viewModel == null || viewModel.stock == null) {
            return;
        }
        // Disposing the earlier request stops a slow reply for a previous tab from replacing the
        // current chart.
        if (request != null) {
            request.dispose();
        }
        Stock stock = viewModel.stock;
        int permission = SingleManager.getUserInfo().getQuotePermission(stock.getMarket());
        int series = TYPES[tab][3];
        // Series 1 and 5 are days of time-sharing taken from the quote stream; larger values are
        // K-line types queried over HTTP.
        if (series <= 5) {
            request = QuoteModelHelper.getQuoteManager()
                    .requestStream(QuoteManager.buildMultipleTimeSharingStream(Collections.singletonList(stock), series, permission))
                    .subscribe(stream -> {
                        List<TimeSharingData> points = stream.getDataInfos().get(stock.getId());
                        // A stream without this stock's id draws an empty series, which the canvas
                        // skips.
                        showTimeSharing(points == null ? Collections.emptyList() : points);
                    }, e -> YXLog.e(TAG, e));
        } else {
            request = QuoteModelHelper.getQuoteHttpLoader()
                    .queryKLineDatas(stock, String.valueOf(series), "0", "1", "60", permission)
                    .subscribe(response -> {
                        // A failed or empty K-line reply leaves the previous chart and caption as
                        // they were.
                        if (response.isSuccess() && response.getData() != null) {
                            canvas.setKLine(response.getData().toKLineDatas());
                            showCaption();
                        }
                    }, e -> YXLog.e(TAG, e));
        }
    }

    private void showTimeSharing(List<TimeSharingData> points) {
        // The base defaults to the first point's price; only the one-day series replaces it with
        // the quote's last close, so a five-day chart is measured from its own first point.
        double prevClose = points.isEmpty() ? 0 : points.get(0).getPrice();
        if (quote != null && quote.getQuote_data() != null && TYPES[tab][3] == 1) {
            prevClose = quote.getQuote_data().getLast_close();
        }
        canvas.setTimeSharing(points, prevClose);
        showCaption();
    }

    private void showCaption() {
        // The caption shows the canvas's item count, whichever series is active.
        caption.setText(getContext().getString(R.string.chart_points, canvas.getSeriesSize()));
    }
}
