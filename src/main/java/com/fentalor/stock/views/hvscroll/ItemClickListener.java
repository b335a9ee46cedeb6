/*
 * One callback for a short tap and one for a long press, each by row position.
 */
package com.fentalor.stock.views.hvscroll;

/**
 * Taps on the rows of a list; true when the tap was handled.
 */
public interface ItemClickListener {
    boolean onItemClick(int position);

    boolean onItemLongClick(int position);
}
