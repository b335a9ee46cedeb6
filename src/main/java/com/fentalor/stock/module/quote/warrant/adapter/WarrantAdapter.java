/*
 * Shows a warrant table whose row count is the full result size, while only one page of rows holds
 * data. setPageData sets offset, total and the page's list. getDataIndex and getWarrantStock map
 * an adapter position into that page. Binding fills a row from its warrant, or with dashes when
 * the position falls outside the page. A row tap reports the row's current adapter position to the
 * listener, which can call getWarrantStock to learn whether that row is loaded; setShowDelay only
 * takes effect at the next bind, as it notifies nothing.
 */
package com.fentalor.stock.module.quote.warrant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.warrant.api.bean.WarrantStock;
import com.fentalor.stock.utils.MarketUtils;
import com.fentalor.stock.views.hvscroll.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The warrant table: a row per warrant of the whole result (total), of which only the loaded page
 * (from offset on) has data; the others show dashes until their page loads.
 */
public class WarrantAdapter extends RecyclerView.Adapter<WarrantAdapter.Holder> {

    private final Context context;
    /**
     * Holds the WarrantStock items of the loaded page; every read casts to WarrantStock.
     */
    private List dataList = new ArrayList();
    /**
     * Adapter position of the page's first item; zero until setPageData sets it, and setDataList
     * leaves it as it is.
     */
    private int offset;
    /**
     * Count of all matching warrants; when it is zero, getItemCount falls back to offset plus the
     * page size.
     */
    private int total;
    private boolean showDelay;
    private OnItemClickListener onItemClickListener;

    /**
     * @param fromAll true when the list holds every underlying's warrants; their names tell the
     *                underlying either way
     */
    public WarrantAdapter(Context context, boolean fromAll) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setDataList(List dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    public void setPageData(int offset, int total, List dataList) {
        this.offset = offset;
        this.total = total;
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    /**
     * The index in the loaded page of the row at position.
     */
    public int getDataIndex(int position) {
        // With offset 100, position 105 gives index 5, while position 40 gives -60, which
        // getWarrantStock treats as not loaded.
        return position - offset;
    }

    /**
     * The warrant of the row; null when its page is not loaded.
     */
    public WarrantStock getWarrantStock(int position) {
        int index = getDataIndex(position);
        return index >= 0 && index < dataList.size() ? (WarrantStock) dataList.get(index) : null;
    }

    /**
     * True marks the quotes as delayed.
     */
    public void setShowDelay(boolean showDelay) {
        this.showDelay = showDelay;
    }

    @Override
    public int getItemCount() {
        // Taking the larger value keeps every page row reachable even when total is smaller. With
        // total 500, offset 100 and 20 loaded items there are 500 rows, and positions 100 to 119
        // have data.
        return Math.max(total, offset + dataList.size());
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_warrant, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        WarrantStock warrant = getWarrantStock(position);
        // Set on every bind, loaded or not, since a recycled holder keeps the visibility of its
        // last row.
        holder.delay.setVisibility(showDelay ? View.VISIBLE : View.GONE);
        if (warrant == null) {
            // cells holds every text view except code and delay, so an unloaded row shows dashes
            // in the name and all the numbers, and its code is blanked below.
            for (TextView view : holder.cells) {
                view.setText("--");
            }
            holder.code.setText("");
        } else {
            holder.name.setText(warrant.name);
            holder.code.setText(warrant.code);
            // Locale.ROOT keeps a dot as the decimal mark: a price of 0.125 shows "0.125" and a
            // roc of 1.5 shows "+1.50%".
            holder.price.setText(String.format(Locale.ROOT, "%.3f", warrant.now));
            holder.roc.setText(String.format(Locale.ROOT, "%+.2f%%", warrant.roc));
            holder.roc.setTextColor(MarketUtils.getPriceColor(warrant.roc));
            holder.volume.setText(String.valueOf(warrant.volume));
            holder.expiry.setText(warrant.expiry);
            holder.strike.setText(String.format(Locale.ROOT, "%.2f", warrant.strike_price));
            holder.premium.setText(String.format(Locale.ROOT, "%.2f%%", warrant.premium));
        }
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                // The position is read at tap time rather than captured at bind, so a row that
                // moved since binding still reports where it now is.
                onItemClickListener.onItemClick(holder.getBindingAdapterPosition());
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView code;
        final TextView delay;
        final TextView price;
        final TextView roc;
        final TextView volume;
        final TextView expiry;
        final TextView strike;
        final TextView premium;
        final TextView[] cells;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_name);
            code = itemView.findViewById(R.id.tv_code);
            delay = itemView.findViewById(R.id.tv_delay);
            price = itemView.findViewById(R.id.tv_price);
            roc = itemView.findViewById(R.id.tv_roc);
            volume = itemView.findViewById(R.id.tv_volume);
            expiry = itemView.findViewById(R.id.tv_expiry);
            strike = itemView.findViewById(R.id.tv_strike);
            premium = itemView.findViewById(R.id.tv_premium);
            cells = new TextView[]{name, price, roc, volume, expiry, strike, premium};
        }
    }
}
