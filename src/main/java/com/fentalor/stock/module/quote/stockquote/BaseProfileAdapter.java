/*
 * Keeps the rows in its own copy and lets the mode decide how many RecyclerView sees; subclasses
 * create and bind the row views. A row tap gives the listener its position and the item from the
 * full list.
 */
package com.fentalor.stock.module.quote.stockquote;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of the detail pages that shows its first rows (mode 1, collapsed) or all of them (mode 2).
 */
public abstract class BaseProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final Context mContext;
    protected List mDataList = new ArrayList();
    /**
     * The collapsed row count, 3 unless another is given.
     */
    private final int limit;
    private int mode = 1;
    private OnItemClickListener onItemClickListener;

    public BaseProfileAdapter(Context context) {
        this(context, 3);
    }

    public BaseProfileAdapter(Context context, int limit) {
        this.mContext = context;
        this.limit = limit;
    }

    /**
     * Only the count changes; the caller has to notify the adapter for the list to redraw.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void setDataList(List dataList) {
        // Copied, so later changes to the caller's list do not show; the list must not be null.
        mDataList = new ArrayList(dataList);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public Object getItemPosition(int position) {
        return mDataList.get(position);
    }

    @Override
    public int getItemCount() {
        // With 5 rows and a limit of 3, mode 2 shows 5 and any other mode shows 3.
        return mode == 2 ? mDataList.size() : Math.min(limit, mDataList.size());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return onCreateView(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        onBindView(holder, position);
        // The listener is checked at bind time, so it must be set before rows bind; the position
        // is the one at binding.
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(v -> onItemClickListener.onItemClick(position, mDataList.get(position)));
        }
    }

    protected abstract RecyclerView.ViewHolder onCreateView(ViewGroup parent);

    protected abstract void onBindView(RecyclerView.ViewHolder holder, int position);

    public interface OnItemClickListener {
        void onItemClick(int position, Object item);
    }
}
