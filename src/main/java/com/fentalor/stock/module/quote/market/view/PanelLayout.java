/*
 * Builds the hot-plate panel again from scratch on each setRankData call. It adds a header whose
 * title and heat-map link start activities for the given market. It then lays out the secondary
 * list of HotPanelData three cells to a horizontal row. Each screen it starts receives the market
 * passed in, so the panel keeps no state of its own between calls. HotPanelData only carries two
 * lists, and each can be reached through three getter names.
 */
package com.fentalor.stock.module.quote.market.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.bean.market.MarketItem;
import com.fentalor.stock.bean.market.MarketPanelStockItem;
import com.fentalor.stock.module.quote.market.HotPlateRankActivity;
import com.fentalor.stock.module.quote.market.HotPlateRankContainerActivity;
import com.fentalor.stock.module.quote.market.StockRankListActivity;
import com.fentalor.stock.utils.MarketUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The hot-plate panel of a market page: the leading plates, each with its change; a plate opens
 * its stocks' rank, the title the plate rank, and the heat-map link the heat map.
 */
public class PanelLayout extends LinearLayout {

    public PanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stacks the header and each three-cell row one under another.
        setOrientation(VERTICAL);
    }

    public void setRankData(HotPanelData data, String market) {
        // Drops the previous header and rows, so that repeated calls don't pile up panels.
        removeAllViews();
        View header = LayoutInflater.from(getContext()).inflate(R.layout.view_hot_panel_header, this, false);
        TextView title = header.findViewById(R.id.tv_title);
        title.setText(MarketUtils.getMarketTitle(market, "INDUSTRY_ALL"));
        // The title always opens the plate rank for the fixed code INDUSTRY_ALL and passes the
        // title text as shown, so the next screen carries the same label.
        title.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), HotPlateRankActivity.class);
            intent.putExtra("market", market);
            intent.putExtra("platecode", "INDUSTRY_ALL");
            intent.putExtra("title", title.getText().toString());
            getContext().startActivity(intent);
        });
        header.findViewById(R.id.tv_heat_map).setOnClickListener(v ->
                HotPlateRankContainerActivity.Launcher.startHeatMap(getContext(), market));
        addView(header);
        LinearLayout row = null;
        // Only the secondary list is drawn; the primary list is not read here.
        List<MarketPanelStockItem> items = data.getSecondaryItems();
        for (int i = 0; i < items.size(); i++) {
            // A new row starts at indices 0, 3, 6 and so on, so 7 items give rows of 3, 3 and 1.
            // Because the first index is 0, row is always set before a cell is added to it; an
            // empty list adds no rows at all.
            if (i % 3 == 0) {
                row = new LinearLayout(getContext());
                addView(row);
            }
            MarketPanelStockItem item = items.get(i);
            // Inflated against the row so it gets the row's layout params, but not attached yet,
            // since addView follows below.
            View cell = LayoutInflater.from(getContext()).inflate(R.layout.item_hot_panel_cell, row, false);
            ((TextView) cell.findViewById(R.id.tv_name)).setText(item.name);
            TextView roc = cell.findViewById(R.id.tv_roc);
            roc.setText(item.changeRate);
            roc.setTextColor(item.priceColor);
            // Each cell opens the stock rank of its own plate code, with sort type 1 and SORT_ASC
            // false, passing the plate name as the title.
            cell.setOnClickListener(v -> {
                Intent intent = new Intent(getContext(), StockRankListActivity.class);
                intent.putExtra("market", market);
                intent.putExtra("platecode", item.code);
                intent.putExtra("title", item.name);
                intent.putExtra("SORT_TYPE", 1);
                intent.putExtra("SORT_ASC", false);
                getContext().startActivity(intent);
            });
            row.addView(cell);
        }
    }

    /**
     * The panel's plates: the heat-map list (a full 30) and the top list.
     */
    public static class HotPanelData implements MarketItem {
        /**
         * Both lists are final and start empty, so the getters never return null and callers fill
         * the lists in place.
         */
        private final List<MarketPanelStockItem> primaryItems = new ArrayList<>();
        private final List<MarketPanelStockItem> secondaryItems = new ArrayList<>();

        public List<MarketPanelStockItem> getPrimaryItems() {
            return primaryItems;
        }

        public List<MarketPanelStockItem> getSecondaryItems() {
            return secondaryItems;
        }

        /**
         * getHeatmapList and getFullItems return the same list as getPrimaryItems, and getTopList
         * and getPartItems the same list as getSecondaryItems, so a change made through one name
         * shows through all three.
         */
        public List<MarketPanelStockItem> getHeatmapList() {
            return primaryItems;
        }

        public List<MarketPanelStockItem> getTopList() {
            return secondaryItems;
        }

        public List<MarketPanelStockItem> getFullItems() {
            return primaryItems;
        }

        public List<MarketPanelStockItem> getPartItems() {
            return secondaryItems;
        }
    }
}
