/*
 * A drop-down that lists items as tappable rows, with each subclass giving a row's text, and
 * tracks the picked rows by their positions. A tap toggles a position, reset clears them all, and
 * every change repaints the rows from the set. Confirm hands a copy of the set to the listener
 * with load true and leaves dismissing to it. The caller can read or replace the set, and the rows
 * are repainted each time the popup opens.
 */
package com.fentalor.stock.module.quote.warrant.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResourceUtils;
import com.yx.basic.utils.UIUtil;

import java.util.List;
import java.util.TreeSet;

/**
 * A drop-down of choices, any number of them picked (their positions in the selected set); the
 * confirm button hands the set to the listener.
 */
public abstract class FilterPopup extends PopupWindow implements PopupWindow.OnDismissListener {

    private final List items;
    private final Listener listener;
    private final LinearLayout itemsView;
    /**
     * Positions in items, kept ascending by the TreeSet, so a listener that walks it gets them in
     * list order.
     */
    private TreeSet selectedSet = new TreeSet();

    public FilterPopup(Activity activity, List items, Listener listener) {
        super(LayoutInflater.from(activity).inflate(R.layout.popup_warrant_filter, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.items = items;
        this.listener = listener;
        setBackgroundDrawable(new ColorDrawable(activity.getColor(R.color.colorForeground)));
        setOnDismissListener(this);
        itemsView = getContentView().findViewById(R.id.ll_items);
        for (int i = 0; i < items.size(); i++) {
            // A per-row copy of i, since the lambda needs a value that stays fixed; row i toggles
            // position i.
            int position = i;
            TextView item = new TextView(activity);
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setPadding(UIUtil.dip2px(16), 0, UIUtil.dip2px(16), 0);
            item.setText(getItemText(items.get(i)));
            item.setOnClickListener(v -> toggle(position));
            itemsView.addView(item, ViewGroup.LayoutParams.MATCH_PARENT, UIUtil.dip2px(40));
        }
        getContentView().findViewById(R.id.tv_reset).setOnClickListener(v -> {
            selectedSet.clear();
            refresh();
        });
        // Sends a copy, so taps after confirm do not change the set the listener got; the listener
        // also receives the popup and decides whether to dismiss it.
        getContentView().findViewById(R.id.tv_confirm).setOnClickListener(v ->
                listener.onSelected(new TreeSet(selectedSet), this, true));
    }

    public abstract String getItemText(Object item);

    @Override
    public void onDismiss() {
    }

    private void toggle(int position) {
        // remove returns false when the position was absent, and the position is then added. From
        // {0, 2}, tapping row 2 gives {0}, and tapping row 1 then gives {0, 1}.
        if (!selectedSet.remove(position)) {
            selectedSet.add(position);
        }
        refresh();
    }

    private void refresh() {
        for (int i = 0; i < itemsView.getChildCount(); i++) {
            TextView item = (TextView) itemsView.getChildAt(i);
            item.setSelected(selectedSet.contains(i));
            item.setTextColor(ResourceUtils.getColor(selectedSet.contains(i) ? R.color.colorPrimary : R.color.textColorPrimary));
        }
    }

    public TreeSet getSelectedSet() {
        // Returns the live set, not a copy; changes to it show on the rows only at the next
        // refresh.
        return selectedSet;
    }

    public void setSelectedSet(TreeSet selectedSet) {
        // Keeps the given set itself, so the caller and the popup share it afterwards.
        this.selectedSet = selectedSet;
        refresh();
    }

    public void clearSelection() {
        selectedSet = new TreeSet();
        refresh();
    }

    @Override
    public void showAsDropDown(View anchor) {
        refresh();
        super.showAsDropDown(anchor);
    }

    public interface Listener {
        /**
         * @param load false when the caller loads the list itself
         */
        void onSelected(TreeSet selected, FilterPopup popup, boolean load);
    }
}
