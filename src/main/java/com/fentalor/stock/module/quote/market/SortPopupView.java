/*
 * Builds a bottom popup listing the given trade days as text rows in a scroll view. Each row calls
 * the listener with its day and then dismisses the popup. Rows follow the order of the list passed
 * in, and show anchors the popup to the activity's decor view.
 */
package com.fentalor.stock.module.quote.market;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.response.TradeDayResponse;

import java.util.List;

/**
 * The trade-date picker: the trade days, latest first; a pick is handed on and the picker closes.
 */
public class SortPopupView extends PopupWindow {

    /**
     * Kept only so show can reach the window's decor view and anchor the popup to it.
     */
    private final Activity activity;

    public SortPopupView(Activity activity, List<TradeDayResponse.DateInfo> days, OnDateSelected listener) {
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.activity = activity;
        ScrollView scroll = new ScrollView(activity);
        LinearLayout list = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.popup_rank_index, scroll, false);
        for (TradeDayResponse.DateInfo day : days) {
            TextView item = (TextView) LayoutInflater.from(activity).inflate(R.layout.item_rank_index, list, false);
            // Each row reads the day's display date and weekday, joined by a space.
            item.setText(day.displayDate + " " + day.weekDay);
            item.setOnClickListener(v -> {
                // The listener runs before dismiss, so it is called while the popup is still
                // showing.
                listener.onSelected(day);
                dismiss();
            });
            list.addView(item);
        }
        scroll.addView(list);
        setContentView(scroll);
        // Height is set to half the screen height, e.g. 1920 pixels gives 960, replacing the
        // wrap-content height from the constructor call, so long lists scroll inside it.
        setHeight(activity.getResources().getDisplayMetrics().heightPixels / 2);
        setOutsideTouchable(true);
        // Being focusable and outside-touchable lets a tap outside the popup or the back key close
        // it without a pick.
        setFocusable(true);
    }

    public void show() {
        // Gravity BOTTOM with zero offsets pins the popup to the bottom edge of the window.
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public interface OnDateSelected {
        void onSelected(TradeDayResponse.DateInfo day);
    }
}
