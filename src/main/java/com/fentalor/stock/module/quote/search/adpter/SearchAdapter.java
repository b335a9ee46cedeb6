/*
 * Binds a result list that the caller owns and fills. Each row shows the name, the code with the
 * upper-case market, and a star whose selected state is read from the watchlist on every bind. A
 * star tap goes to the favourite listener and rebinds the row; a row tap goes to the item
 * listener. The keyword and search type are only held for the caller.
 */
package com.fentalor.stock.module.quote.search.adpter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.yx.basic.common.SingleManager;
import com.yx.quote.domainmodel.model.Stock;

import java.util.List;
import java.util.Locale;

/**
 * The results of a stock search: each stock with its code and market, and a star that adds it to
 * or removes it from the watchlist.
 */
public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Activity activity;
    private final List<Stock> results;
    private final FavoriteToggleListener favoriteListener;
    private OnItemClickListener itemClickListener;
    private String keyword;
    private int searchType;

    @SuppressWarnings("unchecked")
    public SearchAdapter(Activity activity, List results, FavoriteToggleListener favoriteListener) {
        this.activity = activity;
        // The caller's list is kept, not copied, so the rows follow the caller's changes once the
        // caller notifies.
        this.results = results;
        this.favoriteListener = favoriteListener;
    }

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    /**
     * The keyword the rows answer; an answer for another keyword is stale.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_search_result, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Stock stock = results.get(position);
        View view = holder.itemView;
        ((TextView) view.findViewById(R.id.stock_name)).setText(stock.getName());
        ((TextView) view.findViewById(R.id.stock_code)).setText(
                stock.getCode() + " " + stock.getMarket().toUpperCase(Locale.ROOT));
        View star = view.findViewById(R.id.iv_favorite);
        // Read at bind time, so the star shows watchlist membership as it is then.
        star.setSelected(SingleManager.getOptStockManager().isOptStock(stock));
        star.setOnClickListener(v -> {
            favoriteListener.onFavoriteToggle(stock);
            // Rebinding reads isOptStock again, so the star follows a change the listener made
            // before returning; the position is read at click time, so it holds after rows move.
            notifyItemChanged(holder.getBindingAdapterPosition());
        });
        view.setOnClickListener(v -> {
            if (itemClickListener != null) {
                // The item is the stock bound to this row; the position is its current place in
                // the adapter.
                itemClickListener.onItemClick(holder.getBindingAdapterPosition(), stock);
            }
        });
    }

    public interface FavoriteToggleListener {
        void onFavoriteToggle(Stock stock);
    }

    public interface OnItemClickListener {
        void onItemClick(int position, Object item);
    }
}
