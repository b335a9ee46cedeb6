/*
 * Like ItemClickListener, but with the short tap alone and no long press.
 */
package com.fentalor.stock.views.hvscroll;

/**
 * A tap on a row; true when it was handled.
 */
public interface OnItemClickListener {
    boolean onItemClick(int position);
}
