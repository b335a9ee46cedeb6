/*
 * Keeps no state of its own: the current max-lines value alone tells whether the text is
 * collapsed.
 */
package com.fentalor.stock.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text of at most 3 lines that a tap opens whole, and a second tap closes again.
 */
public class ExpandableTextView extends AppCompatTextView {
    private static final int COLLAPSED_LINES = 3;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxLines(COLLAPSED_LINES);
        // Any limit other than 3, such as Integer.MAX_VALUE after a tap, goes back to 3. The limit
        // set here overrides any maxLines given in XML.
        setOnClickListener(v -> setMaxLines(getMaxLines() == COLLAPSED_LINES ? Integer.MAX_VALUE : COLLAPSED_LINES));
    }
}
