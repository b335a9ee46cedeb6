/*
 * Lists stocks found for an underlying search, or past searches with a delete button on each. The
 * caller sets the mode and keyword, then hands in a list of Stock items with setDataList, which is
 * the only call that redraws. setHistoryMode must therefore come before it to show or hide the
 * delete buttons. A tap on a row passes its current position and stock to the item listener, and a
 * tap on delete passes the stock to the delete listener; either tap does nothing while its
 * listener is null.
 */
package com.fentalor.stock.module.quote.warrant.adapter;

import android.app.Activity;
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
import java.util.Locale;

/**
 * The rows of an underlying search: a stock's name and code; in history mode each row also has a
 * delete button.
 */
public class WarrantSearchAdapter extends RecyclerView.Adapter<WarrantSearchAdapter.Holder> {

    private final Activity activity;
    private List dataList = new ArrayList();
    /**
     * Only stored and handed back by getKeyword; binding does not read it.
     */
    private String keyword;
    private boolean historyMode;
    private OnItemClickListener onItemClickListener;
    private OnDeleteListener onDeleteListener;

    public WarrantSearchAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        onDeleteListener = listener;
    }

    /**
     * The keyword the rows answer; null while history shows.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setHistoryMode(boolean historyMode) {
        this.historyMode = historyMode;
    }

    public void setDataList(List dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_warrant_search, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Stock stock = (Stock) dataList.get(position);
        holder.name.setText(stock.getName());
        // Joins code and market with a dot, with the market upper-cased: code "ABC" in market "us"
        // shows "ABC.US".
        holder.code.setText(String.format("%s.%s", stock.getCode(), stock.getMarket().toUpperCase(Locale.ROOT)));
        holder.delete.setVisibility(historyMode ? View.VISIBLE : View.GONE);
        holder.delete.setOnClickListener(v -> {
            if (onDeleteListener != null) {
                // The stock is captured at bind time, so a delete names the row's item rather than
                // its position.
                onDeleteListener.onDelete(stock);
            }
        });
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(holder.getBindingAdapterPosition(), stock);
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView code;
        final View delete;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_name);
            code = itemView.findViewById(R.id.tv_code);
            delete = itemView.findViewById(R.id.iv_delete);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, Object data);
    }

    public interface OnDeleteListener {
        void onDelete(Stock stock);
    }
}
