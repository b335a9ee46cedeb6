/*
 * Subclasses get onLoadMore whenever a downward scroll ends with the list unable to scroll any
 * further toward its last row.
 */
package com.fentalor.stock.module.quote.view;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for more when a list is scrolled up to its last row.
 */
public abstract class PullUpListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        // dy of 0, as in scroll callbacks after a layout pass, never triggers a load.
        if (dy > 0 && !recyclerView.canScrollVertically(1)) {
            onLoadMore();
        }
    }

    public abstract void onLoadMore();
}
