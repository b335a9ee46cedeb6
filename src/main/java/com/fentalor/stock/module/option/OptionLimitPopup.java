/*
 * Shows a bubble popup with a short list of option limit choices, highlights the current one and
 * reports a tapped choice through the inherited callback. The constructor wires the private
 * adapter to the inherited RecyclerView and stores the data and current item that the adapter
 * reads on every bind. showAsDropDown decides at display time whether the bubble opens below or
 * above the anchor. Tapping a row updates the selection, redraws, dismisses and then notifies the
 * callback, in that order.
 */
package com.fentalor.stock.module.option;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.views.BasePopup;
import com.fentalor.stock.utils.ResourceUtils;
import com.fentalor.stock.views.bubble.ArrowDirection;
import com.fentalor.stock.views.itemdivider.HorizontalDividerItemDecoration;
import com.yx.basic.utils.UIUtil;

import java.util.List;

public class OptionLimitPopup extends BasePopup {

    /**
     * Created with the popup and reached from the click handler so a tap can redraw every row's
     * highlight.
     */
    private OptionLimitAdapter adapter = new OptionLimitAdapter();

    /**
     * Compared by reference in the adapter, so it must be the same object as an entry in the data
     * list to appear selected.
     */
    private OptionLimitItem selectedItem;

    public OptionLimitPopup(Context context, List data, OptionLimitItem current) {
        super(context);
        mRecyclerView.setAdapter(adapter);

        // The divider is swapped only when the base popup already installed one; otherwise the
        // list keeps no divider.
        if (mRecyclerView.getItemDecorationCount() > 0) {
            mRecyclerView.removeItemDecorationAt(0);
            mRecyclerView.addItemDecoration(
                    new HorizontalDividerItemDecoration.Builder(context)
                            .colorResId(R.color.dividerColor)
                            .sizeResId(R.dimen.divider_height)
                            .margin(UIUtil.dip2px(2), UIUtil.dip2px(2))
                            .build());
        }

        // Initial arrow setup; showAsDropDown replaces the direction with TOP_CENTER or
        // BOTTOM_CENTER before showing.
        mBubbleLayout.setArrowDirection(ArrowDirection.TOP);
        mBubbleLayout.setArrowPosition(UIUtil.dip2px(24));
        this.selectedItem = current;
        // The data is assigned after super and the adapter setup, which works because the adapter
        // reads mData only when it binds or counts rows.
        this.mData = data;
    }

    @Override
    protected int getItemHeight(Context context) {
        return UIUtil.dip2px(25);
    }

    @Override
    protected int getItemWidth(Context context) {
        return UIUtil.dip2px(40);
    }

    @Override
    public void showAsDropDown(View anchor) {
        // The anchor's context must be an Activity, because the navigation bar height call casts
        // it. Space below is screen height minus navigation bar, anchor height and anchor top;
        // with 2000, 100, 50 and a top of 1500 that leaves 350 px. The popup opens below only when
        // that exceeds its real height, else above with a downward arrow. The x offset centres the
        // popup (item width plus two shadows) on the anchor: anchor 200 px, popup 120 + 2×10 = 140
        // px gives (200 − 140) / 2 = 30.
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int spaceBelow = UIUtil.getWindowScreenHeight(anchor.getContext()) -
                UIUtil.getNavigationBarHeight((Activity) anchor.getContext()) - anchor.getHeight() -
                location[1];
        if (spaceBelow > getRealHeight(anchor.getContext())) {
            mBubbleLayout.setArrowDirection(ArrowDirection.TOP_CENTER);
            super.showAsDropDown(anchor, (anchor.getWidth() -
                    (getItemWidth(anchor.getContext()) +
                            mBubbleLayout.getShadowSize() * 2)) / 2, UIUtil.dip2px(2));
        } else {
            mBubbleLayout.setArrowDirection(ArrowDirection.BOTTOM_CENTER);
            super.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] +
                            (anchor.getWidth() -
                            (getItemWidth(anchor.getContext()) +
                            mBubbleLayout.getShadowSize() * 2)) / 2,
                    location[1] - UIUtil.dip2px(2) - getRealHeight(anchor.getContext()));
        }
    }

    public static class OptionLimitItem {
        public int value;
        public String label;
        public int sortOrder;

        public OptionLimitItem(int value, String label, int sortOrder) {
            this.value = value;
            this.label = label;
            this.sortOrder = sortOrder;
        }
    }

    class OptionLimitAdapter extends RecyclerView.Adapter<OptionLimitAdapter.OptionLimitHolder> {

        @Override
        public OptionLimitHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_option_limit,
                    parent, false);
            return new OptionLimitHolder(view);
        }

        @Override
        public void onBindViewHolder(OptionLimitHolder holder, int position) {
            // The row is highlighted only when its item is the very object held in selectedItem.
            holder.textView.setSelected(selectedItem == mData.get(position));
            holder.textView.setTextColor(ResourceUtils.getColor(selectedItem == mData.get(position) ?
                    R.color.colorPrimary : R.color.dark_default_text_color));
            // String.valueOf shows a null label as the text "null" instead of throwing.
            holder.textView.setText(String.valueOf(((OptionLimitItem) mData.get(position)).label));
            holder.textView.setOnClickListener(v -> {
                // The selection is stored and redrawn before dismiss so the list is already
                // correct if shown again, and the callback runs last with the row position and
                // item.
                selectedItem = (OptionLimitItem) mData.get(position);
                adapter.notifyDataSetChanged();
                dismiss();
                if (mCallback != null) {
                    mCallback.onItemSelected(position, (OptionLimitItem) mData.get(position));
                }
            });
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        class OptionLimitHolder extends RecyclerView.ViewHolder {
            TextView textView;

            public OptionLimitHolder(View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.option_limit);
            }
        }
    }
}
