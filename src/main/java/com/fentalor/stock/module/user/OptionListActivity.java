/*
 * Base for single-choice settings pages. Subclasses supply a title, the option string ids, the
 * index of the current choice and a step that applies a choice. initBaseView builds one row per
 * option, in array order, and marks the row whose index equals getCurrentOption. A tap calls
 * onOptionPicked with that row's index and then finishes the page.
 */
package com.fentalor.stock.module.user;

import android.widget.LinearLayout;

import com.fentalor.stock.R;
import com.fentalor.stock.views.CommonNextItemView;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.base.BaseActivity;

/**
 * A settings page that offers a few choices, the current one ticked; a tap applies the choice and
 * closes the page.
 */
public abstract class OptionListActivity extends BaseActivity {

    protected abstract int getTitleId();

    protected abstract int[] getOptionIds();

    /**
     * Returns an index into getOptionIds. Any value outside that range, such as -1, leaves every
     * row unmarked.
     */
    protected abstract int getCurrentOption();

    protected abstract void onOptionPicked(int position);

    @Override
    protected int getLayoutId() {
        return R.layout.activity_option_list;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        ((TitleBar) findViewById(R.id.title_bar)).setTitle(getString(getTitleId()));
        LinearLayout container = findViewById(R.id.option_container);
        int[] options = getOptionIds();
        for (int i = 0; i < options.length; i++) {
            CommonNextItemView item = new CommonNextItemView(this, null);
            item.setTitle(getString(options[i]));
            // getCurrentOption is called once for each row, so it must return the same value
            // throughout the loop.
            item.setMessage(i == getCurrentOption() ? getString(R.string.option_selected) : "");
            item.getRightIcon().setVisibility(android.view.View.GONE);
            // The loop index is copied into a final local because the click lambda can't capture
            // the changing i.
            final int position = i;
            item.setOnClickListener(v -> {
                onOptionPicked(position);
                finish();
            });
            container.addView(item);
        }
    }
}
