/*
 * Binds a list of Stock objects into item_stock_pick rows reading "code name", and reports taps
 * with the row position and the Stock. setDataList() replaces the whole list. The search keyword
 * is only stored for callers to read back; binding never uses it.
 */
package com.fentalor.stock.module.trade.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.yx.quote.domainmodel.model.Stock;

import java.util.ArrayList;
import java.util.List;

/**
 * The stocks found for the daily-margin search's keyword, each "code name"; a tap reports it.
 */
public class DailyMarginSearchAdapter extends RecyclerView.Adapter<DailyMarginSearchAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(int position, Object item);
    }

    private final Context context;
    /**
     * The caller's list is copied, so the caller's later changes show only after another
     * setDataList().
     */
    private final List<Stock> stocks = new ArrayList<>();
    private String searchKeyword;
    private OnItemClickListener listener;

    public DailyMarginSearchAdapter(Context context) {
        this.context = context;
    }

    public void setDataList(List<Stock> list) {
        stocks.clear();
        stocks.addAll(list);
        notifyDataSetChanged();
    }

    public String getSearchKeyword() {
        return searchKeyword;
    }

    public void setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return stocks.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_stock_pick, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Stock stock = stocks.get(position);
        holder.text.setText(String.format("%s %s", stock.getCode(), stock.getName()));
        // The listener field is read at tap time, so a listener set after binding still gets taps.
        // The position is also read at tap time; getBindingAdapterPosition returns
        // RecyclerView.NO_POSITION if the row is no longer bound.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(holder.getBindingAdapterPosition(), stock);
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.tv_stock_pick);
        }
    }
}
