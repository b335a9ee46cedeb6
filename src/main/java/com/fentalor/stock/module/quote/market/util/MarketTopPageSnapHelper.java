/*
 * Waits for the list to stop scrolling, rounds the first visible card to the nearest page of three
 * and jumps there. A page is reported only when it differs from the last one reported, and that
 * page state lives in the scroll listener, so each attach keeps its own.
 */
package com.fentalor.stock.module.quote.market.util;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yx.basic.common.callback.OnCommonCallback;

/**
 * Turns a horizontal list of cards into pages of three: a fling settles on a page start, and the
 * callback hears the page shown.
 */
public class MarketTopPageSnapHelper {

    private static final int PAGE_SIZE = 3;

    public void attach(RecyclerView recyclerView, OnCommonCallback<Integer> callback) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // -1 so the first settle always reports, even on page 0.
            private int page = -1;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }
                // The list must use a LinearLayoutManager, or this cast throws.
                LinearLayoutManager manager = (LinearLayoutManager) rv.getLayoutManager();
                int first = manager.findFirstVisibleItemPosition();
                if (first == RecyclerView.NO_POSITION) {
                    return;
                }
                // Rounds to the nearest page: first card 0 or 1 gives page 0, 2 to 4 page 1, 5 to
                // 7 page 2.
                int shown = (first + PAGE_SIZE / 2) / PAGE_SIZE;
                manager.scrollToPositionWithOffset(shown * PAGE_SIZE, 0);
                if (shown != page) {
                    page = shown;
                    callback.onCalled(shown);
                }
            }
        });
    }

    public void attachToRecyclerView(RecyclerView recyclerView, OnCommonCallback<Integer> callback) {
        attach(recyclerView, callback);
    }
}
