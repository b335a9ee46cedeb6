/*
 * Builds a vertical section whose first child is always the title created here; subclasses add
 * rows after it with addRow and wipe them with clearRows. Rows are inflated from a layout the
 * subclass chooses and filled by id with setText.
 */
package com.fentalor.stock.module.quote.market.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.utils.ResourceUtils;

/**
 * A section of the derivatives pages: a title over rows inflated from a small item layout; a row of
 * a security opens its detail.
 */
abstract class DerivativeSectionView extends LinearLayout {

    private final TextView titleText;

    DerivativeSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleText = new TextView(context);
        titleText.setTextSize(16);
        titleText.setTypeface(Typeface.DEFAULT_BOLD);
        titleText.setTextColor(ResourceUtils.getColor(context, R.color.market_text_main));
        // 12dp in pixels; the title's left pad is a third larger, so 36px becomes 48px at density
        // 3.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        titleText.setPadding(padding + padding / 3, padding, padding, padding / 2);
        addView(titleText);
    }

    void setTitle(CharSequence title) {
        titleText.setText(title);
    }

    /**
     * Drops the rows, keeping the title.
     */
    void clearRows() {
        // Removes every child after index 0; with only the title present the count is 0 and
        // nothing is removed.
        removeViews(1, getChildCount() - 1);
    }

    View addRow(int layout, String market, String code) {
        // Inflated against this layout for its layout params but not attached, as addView below
        // attaches it.
        View row = LayoutInflater.from(getContext()).inflate(layout, this, false);
        // A null code leaves the row without a click listener.
        if (code != null) {
            row.setOnClickListener(v -> StockDetailActivity.startActivity(getContext(), market, code));
        }
        addView(row);
        return row;
    }

    static void setText(View row, int id, CharSequence text, int color) {
        TextView view = row.findViewById(id);
        view.setText(text);
        // A colour of 0 keeps the layout's own text colour, so 0 cannot be used to set a
        // transparent one.
        if (color != 0) {
            view.setTextColor(color);
        }
    }

    static String typeName(Context context, String type) {
        // Any type other than "cbbc", including null, is named as warrant.
        return context.getString("cbbc".equals(type) ? R.string.cbbc : R.string.warrant);
    }
}
