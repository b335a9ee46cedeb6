/*
 * Edits one group's stocks in a list it shares with its page. Dragging moves entries within that
 * list, and the move-to-top button only reports the row's position to the listener. The selection
 * lives in an insertion-ordered set of stock ids, so it survives reordering, and getSelectedIds
 * returns ids in the order first selected. Every selection change redraws all rows and then tells
 * the listener. Item ids come from the stock id, so a row keeps its identity while it is dragged.
 */
package com.fentalor.stock.module.quote.optional.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.yx.quote.domainmodel.model.Stock;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The rows of a group on the edit screen: a check box, the stock, its move-to-top button and its
 * drag handle. The list is the page's own, rows dragged are moved in it; the selection is kept by
 * stock id, apart from the rows.
 */
public class OptStockManageAdapter extends RecyclerView.Adapter<OptStockManageAdapter.Holder>
        implements DraggableItemAdapter<OptStockManageAdapter.Holder> {

    private final Context context;
    private final List<Stock> stocks;
    private final OnStockEditListener listener;
    /**
     * Keeps the order of selection and ignores repeats: selecting A, then B, then A again through
     * selectStock yields [A, B].
     */
    private final Set<String> selectedIds = new LinkedHashSet<>();

    @SuppressWarnings("unchecked")
    public OptStockManageAdapter(Context context, ArrayList stocks, OnStockEditListener listener) {
        this.context = context;
        this.stocks = stocks;
        this.listener = listener;
        // Because ids come from the stock rather than the position, a row keeps its id as drags
        // move it.
        setHasStableIds(true);
    }

    public void selectStock(String id) {
        selectedIds.add(id);
        // Redraws the rows but, unlike the other selection changes, does not call
        // listener.onSelectionChanged.
        notifyDataSetChanged();
    }

    /**
     * The ids selected, in the order they were selected.
     */
    public ArrayList<String> getSelectedIds() {
        return new ArrayList<>(selectedIds);
    }

    public void selectAll() {
        for (Stock stock : stocks) {
            selectedIds.add(stock.getId());
        }
        onSelectionChanged();
    }

    public void clearSelection() {
        selectedIds.clear();
        onSelectionChanged();
    }

    private void toggle(Stock stock) {
        // remove returns false when the id was not selected, so a single call toggles the row
        // either way.
        if (!selectedIds.remove(stock.getId())) {
            selectedIds.add(stock.getId());
        }
        onSelectionChanged();
    }

    private void onSelectionChanged() {
        notifyDataSetChanged();
        listener.onSelectionChanged();
    }

    @Override
    public long getItemId(int position) {
        return stocks.get(position).getId().hashCode();
    }

    @Override
    public int getItemCount() {
        return stocks.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_opt_stock_manage, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Stock stock = stocks.get(position);
        holder.name.setText(stock.getName());
        holder.code.setText(stock.getCode());
        // Uses the selected state, not a checked state, so the check view's drawable must react to
        // selection.
        holder.check.setSelected(selectedIds.contains(stock.getId()));
        holder.itemView.setOnClickListener(v -> toggle(stock));
        // The position is read at click time, so a row that was dragged after binding reports
        // where it is now.
        holder.top.setOnClickListener(v -> listener.onStockMovedToTop(holder.getBindingAdapterPosition()));
    }

    /**
     * A drag starts from the row's handle only.
     */
    @Override
    public boolean onCheckCanStartDrag(@NonNull Holder holder, int position, int x, int y) {
        View handle = holder.drag;
        // x and y are in the row's coordinates, while the handle's bounds are relative to its
        // parent. They agree only when the handle sits directly in the row view.
        return x >= handle.getLeft() && x <= handle.getRight() && y >= handle.getTop() && y <= handle.getBottom();
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(@NonNull Holder holder, int position) {
        // Returning null sets no range, so any row can be dragged past any other; onCheckCanDrop
        // likewise accepts every drop.
        return null;
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        // Moving 0 to 2 in [A, B, C] first removes A, giving [B, C], then inserts it at 2, giving
        // [B, C, A]. The shared list changes, so the page sees the new order without a callback.
        stocks.add(toPosition, stocks.remove(fromPosition));
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        return true;
    }

    @Override
    public void onItemDragStarted(int position) {
        // Redraws every row when a drag starts.
        notifyDataSetChanged();
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
        // Redraws every row again when a drag ends, whether or not the drop succeeded.
        notifyDataSetChanged();
    }

    static class Holder extends AbstractDraggableItemViewHolder {
        final View check;
        final TextView name;
        final TextView code;
        final View top;
        final View drag;

        Holder(View view) {
            super(view);
            check = view.findViewById(R.id.iv_check);
            name = view.findViewById(R.id.stock_name);
            code = view.findViewById(R.id.stock_code);
            top = view.findViewById(R.id.iv_top);
            drag = view.findViewById(R.id.iv_drag);
        }
    }

    public interface OnStockEditListener {
        void onStockMovedToTop(int position);

        void onSelectionChanged();
    }
}
