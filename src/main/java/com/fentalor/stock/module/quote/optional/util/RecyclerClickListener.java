/*
 * Watches touches on a watchlist RecyclerView without consuming them and turns them into listener
 * calls. Every ACTION_DOWN first asks the listener to dismiss its popup, then goes to a
 * GestureDetector whose tap and long-press handlers find the row under the finger. A tap on the
 * trailing search row is split by whether it lands on the visible picture-search icon. The
 * constructor also registers a data observer, so the adapter must already be set, and must be an
 * OptStockAdapter, when this is created.
 */
package com.fentalor.stock.module.quote.optional.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.optional.adapter.OptStockAdapter;

/**
 * Turns touches on a watchlist into the listener's calls: a tap or long press on a stock's row
 * (its index), a tap on the search row or its picture icon, any touch (the row menu closes), and
 * the list's data set anew.
 */
public class RecyclerClickListener implements RecyclerView.OnItemTouchListener {

    private final RecyclerView recyclerView;
    private final OnItemClickListener listener;
    private final GestureDetector detector;

    public RecyclerClickListener(Context context, RecyclerView recyclerView, OnItemClickListener listener) {
        this.recyclerView = recyclerView;
        this.listener = listener;
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(@NonNull MotionEvent e) {
                onTap(e);
                return true;
            }

            @Override
            public void onLongPress(@NonNull MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                // A long press on empty space or on the search row is ignored.
                int position = child == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(child);
                if (position != RecyclerView.NO_POSITION && !adapter().isSearchRow(position)) {
                    listener.onItemLongPress(child, position);
                }
            }
        });
        // Only onChanged is overridden, so the listener hears notifyDataSetChanged but not range
        // notifications such as the one sortStocks sends.
        recyclerView.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                listener.onDataChanged();
            }
        });
    }

    private OptStockAdapter adapter() {
        return (OptStockAdapter) recyclerView.getAdapter();
    }

    private void onTap(MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // A tap below the last row or between rows finds no child and is dropped.
        int position = child == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(child);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (!adapter().isSearchRow(position)) {
            listener.onItemClick(child, position);
            return;
        }
        View picture = child.findViewById(R.id.iv_picture_search);
        Rect hit = new Rect();
        // The hit rect is in the row's coordinates. Offsetting it by the row's left and top moves
        // it into the RecyclerView's coordinates, where the event's x and y are. For example, an
        // icon from 10 to 40 px down a row whose top is at 300 covers y 310 to 340.
        picture.getHitRect(hit);
        hit.offset(child.getLeft(), child.getTop());
        // When the icon is hidden because the feature is off, every tap on the search row counts
        // as a plain search.
        if (picture.getVisibility() == View.VISIBLE && hit.contains((int) e.getX(), (int) e.getY())) {
            listener.onPictureSearchClick();
        } else {
            listener.onSearchClick();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        // Runs before the gesture detector, so any popup is dismissed before a tap or long press
        // on the same touch is handled.
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            listener.onPopupDismiss();
        }
        detector.onTouchEvent(e);
        // Never intercepting lets the list scroll and its rows handle their own touches as usual.
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public interface OnItemClickListener {
        void onSearchClick();

        void onPictureSearchClick();

        void onItemLongPress(View view, int position);

        void onItemClick(View view, int position);

        void onDataChanged();

        void onPopupDismiss();
    }
}
