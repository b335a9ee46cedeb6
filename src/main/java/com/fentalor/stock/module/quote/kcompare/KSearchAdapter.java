/*
 * RecyclerView adapter for CompareStockItem rows. setDataList copies the items into the adapter's
 * own list and redraws every row. onBindViewHolder fills in the name, the code and a picked-or-add
 * label, then hands taps to the listener. The keyword is only stored and returned for callers;
 * binding never reads it. Nothing here notices a change to an item's selected flag, so callers
 * must call setDataList again, or notify, to refresh the label.
 */
package com.fentalor.stock.module.quote.kcompare;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;

import java.util.ArrayList;
import java.util.List;

import compare.CompareStockItem;

/**
 * The rows of the K-line compare screen: a stock's name and code, marked when it is picked; a tap
 * goes to the listener with the row's item.
 */
public class KSearchAdapter extends RecyclerView.Adapter<KSearchAdapter.Holder> {

    private final Context context;
    /**
     * The adapter's own list. setDataList copies into it, so later changes to the caller's list
     * don't reach the rows.
     */
    private final List<CompareStockItem> dataList = new ArrayList<>();
    private String keyword;
    private OnItemClickListener onItemClickListener;

    public KSearchAdapter(Context context) {
        this.context = context;
    }

    /**
     * An empty list clears all rows. A null list makes addAll throw NullPointerException, after
     * the old rows are already cleared.
     */
    public void setDataList(List<CompareStockItem> list) {
        dataList.clear();
        dataList.addAll(list);
        notifyDataSetChanged();
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * null is allowed; taps are then ignored.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false, so the row takes layout params from the parent while
        // RecyclerView does the attaching.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_new_stock, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        CompareStockItem item = dataList.get(position);
        holder.name.setText(item.stock.getName());
        holder.code.setText(item.stock.getId());
        // A string resource id, chosen from the selected flag as it is at bind time.
        holder.value.setText(item.selected ? R.string.k_compare_selected : R.string.k_compare_add);
        // A new listener on every bind replaces the one left from the row's previous item.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                // The position is read at tap time, since rows can move after binding, and is
                // RecyclerView.NO_POSITION (-1) while the row is being removed. The item is the
                // one captured when the row was bound.
                onItemClickListener.onItemClick(holder.getAdapterPosition(), item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public interface OnItemClickListener {
        /**
         * The item arrives as Object, so listeners cast it back to CompareStockItem.
         */
        void onItemClick(int position, Object item);
    }

    /**
     * Finds the three TextViews once per inflated row, so binding does not repeat the lookups.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView code;
        final TextView value;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.stock_name_tv);
            code = itemView.findViewById(R.id.stock_code_tv);
            value = itemView.findViewById(R.id.tv_value);
        }
    }
}
