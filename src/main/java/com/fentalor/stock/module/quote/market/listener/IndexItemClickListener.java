/*
 * Gives each card of a RecyclerView a click listener as it is attached and removes it when it is
 * detached, so recycled views never keep an old handler. A click reports the card's adapter
 * position to the callback.
 */
package com.fentalor.stock.module.quote.market.listener;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.yx.basic.common.callback.OnCommonCallback;

/**
 * Hands a tap on a card of a list to the callback, with the card's position.
 */
public class IndexItemClickListener {

    private final Activity activity;
    private final OnCommonCallback<Integer> callback;

    public IndexItemClickListener(Activity activity, OnCommonCallback<Integer> callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void attach(RecyclerView recyclerView) {
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                view.setOnClickListener(v -> {
                    // The position is looked up at click time; a view being removed reports
                    // NO_POSITION and is ignored.
                    int position = recyclerView.getChildAdapterPosition(v);
                    if (position != RecyclerView.NO_POSITION) {
                        callback.onCalled(position);
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
                view.setOnClickListener(null);
            }
        });
    }

    public void attachTo(RecyclerView recyclerView) {
        // Same as attach; calling both adds two attach listeners.
        attach(recyclerView);
    }
}
