/*
 * Calls onScrollToBottom from any downward scroll that leaves the list unable to scroll further
 * down; upward scrolls never trigger it.
 */
package com.fentalor.stock.module.quote.market.util;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Tells when a list scrolled down has reached its last row.
 */
public abstract class ScrollToBottomOrTopListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        if (dy > 0 && !recyclerView.canScrollVertically(1)) {
            onScrollToBottom();
        }
    }

    public abstract void onScrollToBottom();
}
