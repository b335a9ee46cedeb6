/*
 * Turns off the change animation of a list's default item animator, so a row rebound for a new
 * quote swaps its content without a cross-fade. A list with any other animator is left unchanged.
 */
package com.fentalor.stock.utils;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

/**
 * Settings shared by the app's quote lists.
 */
public final class RecyclerHelper {

    private RecyclerHelper() {
    }

    /**
     * Rows redrawn by quote updates change in place, without the change animation's flicker.
     */
    public static void configure(RecyclerView recyclerView) {
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
    }
}
