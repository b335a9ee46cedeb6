/*
 * Binds the indexes of an IndexPage to cards, taking each card's quote and trend from the page by
 * stock id. Widths are set so three cards fill the screen, and a card without a quote shows dashes
 * coloured as a change of 0.
 */
package com.fentalor.stock.module.quote.market.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.bean.market.IndexPage;
import com.fentalor.stock.utils.MarketUtils;
import com.fentalor.stock.views.trend.TrendView;
import com.yx.basic.utils.UIUtil;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.QuoteData;

import java.util.Locale;

/**
 * The index carousel's cards, three to a screen: name, price, change and the day's trend.
 */
public class MarketTopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Activity activity;
    private final IndexPage indexPage;

    public MarketTopAdapter(Activity activity, IndexPage indexPage) {
        this.activity = activity;
        this.indexPage = indexPage;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_market_index, parent, false);
        // Three cards fill the screen width less 24dp; a 1080px screen at density 3 gives (1080 -
        // 72) / 3 = 336px each.
        view.getLayoutParams().width = (UIUtil.getWindowScreenWidth(activity) - UIUtil.dip2px(24)) / 3;
        // An anonymous holder is enough because binding looks up its views on itemView each time.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Stock stock = indexPage.getIndexes().get(position);
        View view = holder.itemView;
        QuoteInfo info = indexPage.getQuote(stock.getId());
        // Until a quote arrives, info is null and the name comes from the stock itself.
        QuoteData data = info == null ? null : info.getQuote_data();
        ((TextView) view.findViewById(R.id.tv_name)).setText(info == null ? stock.getName() : info.getStock().getName());
        TextView price = view.findViewById(R.id.tv_price);
        TextView change = view.findViewById(R.id.tv_change);
        price.setText(data == null ? "--" : String.format(Locale.ROOT, "%.2f", data.getNow()));
        // Signs are always printed: a change of 12.3 and a roc of 0.5 show as "+12.30 +0.50%".
        change.setText(data == null ? "--" : String.format(Locale.ROOT, "%+.2f %+.2f%%", data.getChange(), data.getRoc()));
        // Price and change share the colour of the change; with no quote it is the colour for 0.
        int color = MarketUtils.getPriceColor(data == null ? 0 : data.getChange());
        price.setTextColor(color);
        change.setTextColor(color);
        ((TrendView) view.findViewById(R.id.v_trend)).setData(indexPage.getTrend(stock.getId()));
    }

    @Override
    public int getItemCount() {
        // One card per index on the page, in the page's order.
        return indexPage.getIndexes().size();
    }
}
