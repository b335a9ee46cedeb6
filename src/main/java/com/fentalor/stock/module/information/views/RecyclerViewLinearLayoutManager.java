/*
 * A LinearLayoutManager with the default vertical orientation and no reversed layout. It adds no
 * behaviour of its own.
 */
package com.fentalor.stock.module.information.views;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * The news lists' vertical layout manager.
 */
public class RecyclerViewLinearLayoutManager extends LinearLayoutManager {

    public RecyclerViewLinearLayoutManager(Context context) {
        super(context);
    }
}
