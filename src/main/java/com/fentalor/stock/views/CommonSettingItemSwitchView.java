/*
 * Builds a vertical setting row in code: a horizontal line holding the title and a SwitchCompat,
 * then a one-pixel divider below it. The switch ignores touches, so the whole row is the click
 * target. The caller changes the state through setChecked, and that change reaches the listener
 * given to setOnCheckChangeListener.
 */
package com.fentalor.stock.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.fentalor.stock.R;
import com.yx.basic.utils.UIUtil;

/**
 * A row with a title (app:title) and a switch that a tap does not flip: the row's click listener
 * decides, and setChecked changes it (telling the check listener).
 */
public class CommonSettingItemSwitchView extends LinearLayout {

    private final TextView titleTv;
    private final SwitchCompat switchView;
    private final View divider;

    public CommonSettingItemSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(UIUtil.dip2px(16), 0, UIUtil.dip2px(16), 0);
        titleTv = CommonNextItemView.text(context, R.color.textColorPrimary);
        switchView = new SwitchCompat(context);
        // Without these two calls the switch would take the tap itself and flip before the row's
        // click listener could decide.
        switchView.setClickable(false);
        switchView.setFocusable(false);
        // Width 0 with weight 1 gives the title all the space the switch leaves, which pushes the
        // switch to the right end; the 52dp height sets the row's height.
        row.addView(titleTv, new LayoutParams(0, UIUtil.dip2px(52), 1));
        row.addView(switchView);
        addView(row);
        divider = new View(context);
        divider.setBackgroundResource(R.color.dividerColor);
        // Starts hidden; only showDivider brings the line in.
        divider.setVisibility(GONE);
        addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        // The row has to be clickable so that its own OnClickListener gets the taps the switch
        // refuses.
        setClickable(true);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonItemView);
        titleTv.setText(a.getText(R.styleable.CommonItemView_title));
        a.recycle();
    }

    public void setChecked(boolean checked) {
        switchView.setChecked(checked);
    }

    public boolean isChecked() {
        return switchView.isChecked();
    }

    public void setOnCheckChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        switchView.setOnCheckedChangeListener(listener);
    }

    public void showDivider(boolean show) {
        divider.setVisibility(show ? VISIBLE : GONE);
    }
}
