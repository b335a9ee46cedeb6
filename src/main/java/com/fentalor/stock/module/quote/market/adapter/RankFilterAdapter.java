/*
 * Keeps two indexes: selectedIndex, the chip picked, and sortIndex, the field picked in the index
 * popup. getSortType maps them to a rank sort type through CHIP_TYPES or, for the last chip,
 * POPUP_TYPES, and binding shows the popup field's name on that chip only while it is selected. A
 * tap passes the chip's position to the listener without changing the selection, so the listener
 * must call setSelectedIndex. The other getters and setters forward to these same fields.
 */
package com.fentalor.stock.module.quote.market.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.TextHelper;

/**
 * The filter chips of a whole-market section. Each chip sorts the list by its field; the last
 * one (7) sorts by the field picked in the index popup.
 */
public class RankFilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The rank sort type of each chip (see RankHelper); the index chip's comes from the popup.
     */
    static final int[] CHIP_TYPES = {1, 2, 3, 4, 5, 6, 9, 0};
    /**
     * The fields the index popup offers.
     */
    public static final int[] POPUP_TYPES = {1, 4, 5, 6};

    /**
     * Position of the picked chip, 0 to 7; it starts at 0, the first chip.
     */
    private int selectedIndex;
    /**
     * Index into POPUP_TYPES and into the popup name array; read only while chip 7 is selected.
     */
    private int sortIndex;
    private OnItemSelected onItemSelected;

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // Rebinds all chips so the old one loses and the new one gains its selected look.
        notifyDataSetChanged();
    }

    /**
     * The index popup's pick (an index into POPUP_TYPES).
     */
    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
        // Rebinds so chip 7 can show the new field's name.
        notifyDataSetChanged();
    }

    public int getSortType() {
        // Chip 6 gives 9; chip 7 with sortIndex 2 gives POPUP_TYPES[2], which is 5.
        return selectedIndex == 7 ? POPUP_TYPES[sortIndex] : CHIP_TYPES[selectedIndex];
    }

    public void setOnItemSelected(OnItemSelected onItemSelected) {
        this.onItemSelected = onItemSelected;
    }

    public int getSelectedType() {
        return getSelectedIndex();
    }

    public void setSelectedType(int index) {
        setSelectedIndex(index);
    }

    public void setOnItemSelectListener(OnItemSelected listener) {
        setOnItemSelected(listener);
    }

    public int getSelectedPosition() {
        return getSelectedIndex();
    }

    public void setSelectedPosition(int index) {
        setSelectedIndex(index);
    }

    public void setSelectedValue(int sortIndex) {
        setSortIndex(sortIndex);
    }

    public void setOnItemClickListener(OnItemSelected listener) {
        setOnItemSelected(listener);
    }

    public int getFilterType() {
        return getSortType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rank_filter, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TextView textView = (TextView) holder.itemView;
        String[] names = textView.getResources().getStringArray(R.array.market_rank_filters);
        String[] popupNames = textView.getResources().getStringArray(R.array.market_rank_index_filters);
        // Chip 7 shows the popup field's name only while it is the selected chip; otherwise each
        // chip shows its own name from the array, which needs at least eight entries.
        textView.setText(position == 7 && selectedIndex == 7 ? popupNames[sortIndex] : names[position]);
        boolean selected = position == selectedIndex;
        textView.setSelected(selected);
        TextHelper.setBold(textView, selected);
        textView.setOnClickListener(v -> {
            if (onItemSelected != null) {
                // The position is read at click time rather than captured at bind, so it stays
                // right after moves; it is NO_POSITION (-1) if the holder is being removed.
                onItemSelected.onSelected(v, holder.getBindingAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // Eight chips, one per entry of CHIP_TYPES.
        return CHIP_TYPES.length;
    }

    public interface OnItemSelected {
        void onSelected(View view, Integer index);
    }
}
