/*
 * Binds a group's stocks plus one trailing search row, so there is always one row more than there
 * are stocks. Quotes are not kept in the list. Each bind asks the opt-stock manager for the
 * stock's latest QuoteInfo, so a notify is enough to show new prices. setDataList keeps the
 * caller's list and tells the DataListener, which pages use to show or hide their sort header.
 */
package com.fentalor.stock.module.quote.optional.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.MarketUtils;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.QuoteData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The rows of a watchlist group: each stock with its last quote, then the search row that adds
 * stocks. Row positions are the stocks' indexes.
 */
public class OptStockAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_STOCK = 0;
    private static final int TYPE_SEARCH = 1;

    private final Context context;
    private final int groupId;
    /**
     * Never null, because setDataList replaces null with an empty list.
     */
    private List<Stock> stocks = new ArrayList<>();
    private int showType;
    private DataListener dataListener;

    public OptStockAdapter(Context context, int groupId) {
        this.context = context;
        this.groupId = groupId;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public void setDataListener(DataListener listener) {
        dataListener = listener;
    }

    /**
     * Shows this list (kept, not copied: the page sorts it in place).
     */
    public void setDataList(List<Stock> list) {
        // The list is shared, so later changes the caller makes to it appear only after some
        // notify call.
        stocks = list == null ? new ArrayList<>() : list;
        notifyDataSetChanged();
        if (dataListener != null) {
            // Fires for empty lists too; the search row still shows then.
            dataListener.onDataSet(stocks);
        }
    }

    public Stock getStock(int position) {
        return stocks.get(position);
    }

    /**
     * The row of the stock; -1 when it is not shown.
     */
    public int getPositionById(String id) {
        for (int i = 0; i < stocks.size(); i++) {
            // The first match wins, so with a duplicate id the earlier row is returned.
            if (stocks.get(i).getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    public boolean isSearchRow(int position) {
        // With 3 stocks, rows 0 to 2 are stocks and row 3 is search; with none, row 0 is search.
        return position == stocks.size();
    }

    @Override
    public int getItemCount() {
        return stocks.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return isSearchRow(position) ? TYPE_SEARCH : TYPE_STOCK;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_SEARCH ? R.layout.item_opt_stock_search : R.layout.item_opt_stock;
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        // An anonymous subclass is needed because ViewHolder is abstract. The views are looked up
        // at bind time instead of being kept in the holder.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        if (isSearchRow(position)) {
            // The picture-search icon shows only when the import feature is supported.
            // RecyclerClickListener checks this visibility before treating a tap as a picture
            // search.
            boolean canImport = SingleManager.getFeatureStrategy().isSupportFeature(Feature.OPTIONAL_IMPORT);
            view.findViewById(R.id.iv_picture_search).setVisibility(canImport ? View.VISIBLE : View.GONE);
            return;
        }
        Stock stock = stocks.get(position);
        // Can be null before any quote has arrived for the stock, which leads to the "--" branch
        // below.
        QuoteInfo info = SingleManager.getOptStockManager().getQuoteInfo(stock.getId());
        // the quote carries the stock's real name where the list still has the default "--"
        boolean quotedName = info != null && info.getStock() != null && !TextUtils.isEmpty(info.getStock().getName());
        ((TextView) view.findViewById(R.id.stock_name)).setText(quotedName ? info.getStock().getName() : stock.getName());
        ((TextView) view.findViewById(R.id.stock_code)).setText(
                stock.getCode() + " " + stock.getMarket().toUpperCase(Locale.ROOT));
        // Without quote data, price and rate both show "--" in the flat color. Name and code are
        // set above either way, and the code line's market is uppercased with Locale.ROOT so the
        // device locale cannot change its letters.
        QuoteData data = info == null ? null : info.getQuote_data();
        TextView price = view.findViewById(R.id.tv_price);
        TextView rate = view.findViewById(R.id.tv_rate);
        if (data == null) {
            price.setText("--");
            rate.setText("--");
            rate.setTextColor(context.getColor(R.color.opt_flat));
            return;
        }
        // The price gets three decimals and the rate a signed two-decimal percent. For example,
        // now 12.5 and roc 1.234 show "12.500" and "+1.23%", so roc is printed as already being a
        // percentage.
        price.setText(String.format(Locale.ROOT, "%.3f", data.getNow()));
        rate.setText(String.format(Locale.ROOT, "%+.2f%%", data.getRoc()));
        // The color comes from the change value through MarketUtils, not from the rate.
        rate.setTextColor(MarketUtils.resolvePriceColor(context, data.getChange()));
    }

    /**
     * Told the stocks each time the list is set.
     */
    public interface DataListener {
        void onDataSet(List<Stock> stocks);
    }
}
