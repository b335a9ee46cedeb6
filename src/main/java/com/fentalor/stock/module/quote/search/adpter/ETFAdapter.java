/*
 * Shows a multi-asset column's blocks as name-and-description cards, drawn from the adapter's own
 * copy of the block list. setBlocks replaces that copy and redraws everything. A tap turns the
 * block's string ids into stocks and opens the stock detail at the first one.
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
import com.fentalor.stock.module.quote.api.bean.MultiassetBean;
import com.fentalor.stock.utils.LoginChecker;
import com.yx.quote.domainmodel.model.Stock;

import java.util.ArrayList;
import java.util.List;

/**
 * The blocks of a multi-asset column, side by side; a tap opens the block's stocks.
 */
public class ETFAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Activity activity;
    /**
     * The adapter's own copy, so changes to the caller's list show only after another setBlocks.
     */
    private final List<MultiassetBean.Block> blocks = new ArrayList<>();
    private String columnId;

    public ETFAdapter(List<MultiassetBean.Block> blocks, Activity activity) {
        this.activity = activity;
        setBlocks(blocks);
    }

    public void setBlocks(List<MultiassetBean.Block> list) {
        blocks.clear();
        // null leaves no cards.
        if (list != null) {
            blocks.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setColumnId(String columnId) {
        this.columnId = columnId;
    }

    @Override
    public int getItemCount() {
        return blocks.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_etf_block, parent, false);
        // A plain holder; the views are looked up again on each bind.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MultiassetBean.Block block = blocks.get(position);
        ((TextView) holder.itemView.findViewById(R.id.tv_name)).setText(block.name);
        ((TextView) holder.itemView.findViewById(R.id.tv_desc)).setText(block.desc);
        // The listener takes the block bound now, so a reused card opens its latest block.
        holder.itemView.setOnClickListener(v -> openBlock(block));
    }

    private void openBlock(MultiassetBean.Block block) {
        // A block with no ids opens nothing.
        if (block.stockIds == null || block.stockIds.isEmpty()) {
            return;
        }
        List<Stock> stocks = new ArrayList<>();
        for (String id : block.stockIds) {
            // An id is the two-letter market and the code ("hk00700").
            stocks.add(Stock.newStock(id.substring(0, 2), id.substring(2)));
        }
        // Starts at index 0, the block's first stock.
        LoginChecker.openStockDetail(activity, stocks, 0, granted -> null);
    }
}
