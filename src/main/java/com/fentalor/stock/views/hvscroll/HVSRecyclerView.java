/*
 * Adds nothing to RecyclerView and has only the constructor that layout inflation calls.
 */
package com.fentalor.stock.views.hvscroll;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The list of a table's rows.
 */
public class HVSRecyclerView extends RecyclerView {

    public HVSRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
