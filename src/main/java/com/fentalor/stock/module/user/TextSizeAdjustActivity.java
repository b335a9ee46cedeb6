/*
 * Maps font scale levels 1 to 3 onto rows 0 to 2 by subtracting one, and saves a tapped row by
 * adding one back. For example, tapping the large row saves level 3.
 */
package com.fentalor.stock.module.user;

import com.fentalor.stock.R;
import com.yx.basic.common.context.FontScaleWrapper;

/**
 * Picks the text size: standard, medium or large (font scale level 1, 2 or 3).
 */
public class TextSizeAdjustActivity extends OptionListActivity {

    @Override
    protected int getTitleId() {
        return R.string.row_text_size;
    }

    @Override
    protected int[] getOptionIds() {
        return new int[]{R.string.text_size_for_standard, R.string.text_size_for_medium, R.string.text_size_for_large};
    }

    @Override
    protected int getCurrentOption() {
        // A level outside 1 to 3 gives an index that no row has, so no row is marked.
        return FontScaleWrapper.getCurrentFontScaleLevel() - 1;
    }

    @Override
    protected void onOptionPicked(int position) {
        FontScaleWrapper.setCurrentFontScaleLevel(position + 1);
    }
}
