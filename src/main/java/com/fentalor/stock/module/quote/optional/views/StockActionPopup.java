/*
 * Inflates the action menu and maps each item to its index; a pick closes the menu and hands the
 * index to the caller's consumer. Any dismissal, by a pick or otherwise, reaches the optional
 * dismiss callback with the popup itself.
 */
package com.fentalor.stock.module.quote.optional.views;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.fentalor.stock.R;

import java.util.function.IntConsumer;

import callbacks.Callback1;

/**
 * The menu over a long-pressed watchlist row: 0 move to top, 1 delete, 2 more operations,
 * 3 edit the watchlist. A pick closes it and goes to the consumer.
 */
public class StockActionPopup extends PopupWindow {

    /**
     * The order here fixes the index each item sends to the consumer.
     */
    private static final int[] ITEMS = {R.id.menu_top, R.id.menu_delete, R.id.menu_operation, R.id.menu_edit};

    private Callback1<Object> dismissCallback;

    /**
     * With holding, the stock is a position the user holds, which cannot be deleted from the list.
     */
    public StockActionPopup(Activity activity, IntConsumer onSelected, boolean holding) {
        // The last argument makes the popup focusable, so it takes input while it is shown.
        super(LayoutInflater.from(activity).inflate(R.layout.popup_stock_action, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setBackgroundDrawable(new ColorDrawable(activity.getColor(R.color.dialogBackground)));
        setOutsideTouchable(true);
        View content = getContentView();
        for (int i = 0; i < ITEMS.length; i++) {
            final int index = i;
            content.findViewById(ITEMS[i]).setOnClickListener(v -> {
                // The popup is closed first, before the consumer acts on the index.
                dismiss();
                onSelected.accept(index);
            });
        }
        // With holding, the delete item is hidden, so index 1 never reaches the consumer.
        content.findViewById(R.id.menu_delete).setVisibility(holding ? View.GONE : View.VISIBLE);
        setOnDismissListener(() -> {
            // The callback is read at dismissal, so it may be set after construction.
            if (dismissCallback != null) {
                dismissCallback.invoke(this);
            }
        });
    }

    public void setDismissCallback(Callback1<Object> callback) {
        dismissCallback = callback;
    }
}
