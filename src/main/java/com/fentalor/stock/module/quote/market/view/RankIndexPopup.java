/*
 * A full-width popup with one tappable row per string in market_rank_index_filters. A tap records
 * that row's index, reports the old and new index to the listener, then dismisses the popup. The
 * picked index is kept across shows of the same popup and starts at 0.
 */
package com.fentalor.stock.module.quote.market.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentalor.stock.R;

/**
 * The index chip's popup: the further fields a whole-market list can be sorted by. A pick is
 * handed on with the previous one, and the popup closes.
 */
public class RankIndexPopup extends PopupWindow {

    /**
     * Index of the last picked row; it stays 0 until a pick is made, so the first report's old
     * index is 0.
     */
    private int selected;

    public RankIndexPopup(Activity activity, OnIndexSelected listener) {
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout list = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.popup_rank_index, null);
        String[] names = activity.getResources().getStringArray(R.array.market_rank_index_filters);
        for (int i = 0; i < names.length; i++) {
            TextView item = (TextView) LayoutInflater.from(activity).inflate(R.layout.item_rank_index, list, false);
            item.setText(names[i]);
            // Copied into an effectively final local, so each click lambda keeps its own row's
            // index.
            int index = i;
            item.setOnClickListener(v -> {
                int old = selected;
                selected = index;
                listener.onSelected(old, index);
                dismiss();
            });
            list.addView(item);
        }
        setContentView(list);
        // Together, outside touches and focus let a tap elsewhere or the back key close the popup
        // without a pick.
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public interface OnIndexSelected {
        void onSelected(Integer oldIndex, Integer newIndex);
    }
}
