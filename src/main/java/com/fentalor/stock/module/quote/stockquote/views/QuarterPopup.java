/*
 * Shows the four report quarters as a vertical list of text rows in a focusable drop-down. A tap
 * records the row as selected, closes the popup and passes the row's index and QuarterItem to the
 * callback. When alphaBack is on, showAsDropDown dims the activity window, and the dismiss
 * listener brings it back on any dismissal. selectQuarter marks a row as chosen before the popup
 * is shown.
 */
package com.fentalor.stock.module.quote.stockquote.views;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentalor.stock.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down of the report quarters (Q1, interim, Q3, annual); a pick goes to the callback.
 */
public class QuarterPopup extends PopupWindow {
    private final Activity activity;
    private final List<Object> data = new ArrayList<>();
    private final LinearLayout content;
    private int selected;
    private boolean alphaBack;

    public QuarterPopup(Activity activity, int selected, Callback callback) {
        super(activity);
        this.activity = activity;
        this.selected = selected;
        // Keys are the strings 1 to 4 in row order, and selectQuarter matches against them.
        data.add(new QuarterItem("1", activity.getString(R.string.finance_quarter_1)));
        data.add(new QuarterItem("2", activity.getString(R.string.finance_quarter_2)));
        data.add(new QuarterItem("3", activity.getString(R.string.finance_quarter_3)));
        data.add(new QuarterItem("4", activity.getString(R.string.finance_quarter_4)));
        content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(activity.getColor(R.color.colorForeground));
        for (int i = 0; i < data.size(); i++) {
            int index = i;
            TextView item = new TextView(activity);
            item.setPadding(32, 24, 32, 24);
            item.setText(((QuarterItem) data.get(i)).getQuarterName());
            // dismiss runs before the callback, so the window is already undimmed by the time the
            // callback acts.
            item.setOnClickListener(v -> {
                this.selected = index;
                dismiss();
                callback.onSelected(index, data.get(index));
            });
            content.addView(item);
        }
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(activity.getColor(R.color.colorForeground)));
        // Every dismissal, whether by a tap or otherwise, restores full window alpha.
        setOnDismissListener(() -> dim(1f));
    }

    /**
     * Whether the screen behind dims while the popup shows.
     */
    public void setAlphaBack(boolean alphaBack) {
        this.alphaBack = alphaBack;
    }

    public List<Object> getData() {
        return data;
    }

    /**
     * Marks the quarter with the key as chosen (index when no key matches).
     */
    public void selectQuarter(String key, int index) {
        // The index is the fallback. Any row whose key equals key wins, and the last one wins if
        // several match. Example: key 3 selects row 2 whatever index was given.
        selected = index;
        for (int i = 0; i < data.size(); i++) {
            if (((QuarterItem) data.get(i)).getQuarterKey().equals(key)) {
                selected = i;
            }
        }
        // Only the row at selected is marked, so an out-of-range fallback leaves no row marked.
        for (int i = 0; i < content.getChildCount(); i++) {
            content.getChildAt(i).setSelected(i == selected);
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        // Dims after showing; with alphaBack off, dim changes nothing.
        dim(0.6f);
    }

    private void dim(float alpha) {
        if (alphaBack) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.alpha = alpha;
            activity.getWindow().setAttributes(params);
        }
    }

    public interface Callback {
        void onSelected(int index, Object item);
    }

    public static class QuarterItem {
        private final String quarterKey;
        private final String quarterName;

        QuarterItem(String quarterKey, String quarterName) {
            this.quarterKey = quarterKey;
            this.quarterName = quarterName;
        }

        public String getQuarterKey() {
            return quarterKey;
        }

        public String getQuarterName() {
            return quarterName;
        }
    }
}
