/*
 * getItemOffsets reserves a gap after a row and onDraw paints it. Both take the size from sizeAt,
 * so the reserved space and the painted space always match. The size depends on the row's adapter
 * position and the item count, and comes from the single size or the per-row array. support wraps
 * the same helpers for the support-library RecyclerView and shares this object's paint and sizes.
 */
package com.fentalor.stock.views.itemdivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A solid divider after each row but the last: a line under the row in a vertical list, beside
 * it in a horizontal one. Every row's divider has one size, or each its own from an array
 * (missing entries draw none).
 */
public class CommonItemDivider extends RecyclerView.ItemDecoration {

    /**
     * Compared only with RecyclerView.VERTICAL; any other value is treated as horizontal.
     */
    private final int orientation;
    private final int size;
    /**
     * When non-null it takes over from size; only the array constructor sets it, and that
     * constructor passes size 0.
     */
    private final int[] sizes;
    private final Paint paint = new Paint();

    public CommonItemDivider(Context context, int orientation, int size, int color) {
        this(orientation, size, null, color);
    }

    public CommonItemDivider(Context context, int orientation, int[] sizes, int color) {
        this(orientation, 0, sizes, color);
    }

    private CommonItemDivider(int orientation, int size, int[] sizes, int color) {
        this.orientation = orientation;
        this.size = size;
        this.sizes = sizes;
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
            @NonNull RecyclerView.State state) {
        offsets(outRect, parent.getChildAdapterPosition(view), state.getItemCount());
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            draw(c, parent, child, parent.getChildAdapterPosition(child), state.getItemCount());
        }
    }

    /**
     * The same divider for a list of the support library (MaterialDialog's list).
     */
    public android.support.v7.widget.RecyclerView.ItemDecoration support() {
        return new android.support.v7.widget.RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, android.support.v7.widget.RecyclerView parent,
                    android.support.v7.widget.RecyclerView.State state) {
                offsets(outRect, parent.getChildAdapterPosition(view), state.getItemCount());
            }

            @Override
            public void onDraw(Canvas c, android.support.v7.widget.RecyclerView parent,
                    android.support.v7.widget.RecyclerView.State state) {
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);
                    draw(c, parent, child, parent.getChildAdapterPosition(child), state.getItemCount());
                }
            }
        };
    }

    /**
     * A position below 0 covers views with no adapter position, and count - 1 is the last row.
     * E.g. count 5 with sizes {2, 4}: rows 0 and 1 get 2 and 4, rows 2 and 3 are past the array
     * and get 0, and row 4 is last and gets 0.
     */
    private int sizeAt(int position, int count) {
        if (position < 0 || position >= count - 1) {
            return 0;
        }
        if (sizes == null) {
            return size;
        }
        return position < sizes.length ? sizes[position] : 0;
    }

    private void offsets(Rect outRect, int position, int count) {
        int divider = sizeAt(position, count);
        if (orientation == RecyclerView.VERTICAL) {
            // The gap goes below the row in a vertical list and to its right in a horizontal one,
            // where draw paints it.
            outRect.set(0, 0, 0, divider);
        } else {
            outRect.set(0, 0, divider, 0);
        }
    }

    private void draw(Canvas c, ViewGroup parent, View child, int position, int count) {
        int divider = sizeAt(position, count);
        // A size of 0 or less draws nothing, matching rows that reserved no space.
        if (divider <= 0) {
            return;
        }
        if (orientation == RecyclerView.VERTICAL) {
            // Adding the translation keeps the line with a row while the row is moved by an
            // animation.
            int top = child.getBottom() + (int) child.getTranslationY();
            // The line spans the list between its left and right padding.
            c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + divider, paint);
        } else {
            int left = child.getRight() + (int) child.getTranslationX();
            c.drawRect(left, parent.getPaddingTop(), left + divider, parent.getHeight() - parent.getPaddingBottom(), paint);
        }
    }
}
