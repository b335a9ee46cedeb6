/*
 * Builds a vertical layout in code: a horizontal row of title, message and arrow, followed by a
 * divider. The title wraps its text at 52dp high. The message fills the rest of the width, aligned
 * to the end. The arrow is 12dp square. Both texts are read from the CommonItemView styleable.
 */
package com.fentalor.stock.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.yx.basic.utils.UIUtil;

/**
 * A settings row: the title (app:title) on the left, a message and an arrow on the right, and a
 * divider below. The message starts as android:text.
 */
public class CommonNextItemView extends LinearLayout {

    private final TextView titleTv;
    private final TextView messageTv;
    private final ImageView rightIcon;
    private final View divider;

    public CommonNextItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(UIUtil.dip2px(16), 0, UIUtil.dip2px(16), 0);
        titleTv = text(context, R.color.textColorPrimary);
        messageTv = text(context, R.color.dark_third_text_color);
        messageTv.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        // Spacing used when a drawable is put on the message, for example through getMessageTv.
        messageTv.setCompoundDrawablePadding(UIUtil.dip2px(4));
        rightIcon = new ImageView(context);
        rightIcon.setImageResource(R.drawable.ic_arrow_item_right);
        row.addView(titleTv, new LayoutParams(LayoutParams.WRAP_CONTENT, UIUtil.dip2px(52)));
        // Width 0 with weight 1 pushes the arrow to the end edge whatever the title's length.
        row.addView(messageTv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        row.addView(rightIcon, new LayoutParams(UIUtil.dip2px(12), UIUtil.dip2px(12)));
        addView(row);
        divider = new View(context);
        divider.setBackgroundResource(R.color.dividerColor);
        // A height of 1 is one pixel, not one dp, so the line stays one pixel thin at every
        // density.
        addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonItemView);
        titleTv.setText(a.getText(R.styleable.CommonItemView_title));
        messageTv.setText(a.getText(R.styleable.CommonItemView_android_text));
        a.recycle();
    }

    /**
     * Package-visible so CommonNextItemSwitchView builds its title the same way: 15sp, centred
     * vertically, coloured from a resource id.
     */
    static TextView text(Context context, int colorId) {
        TextView tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        // The one-argument getColor reads the colour without the context's theme.
        tv.setTextColor(context.getResources().getColor(colorId));
        return tv;
    }

    public void setTitle(CharSequence title) {
        titleTv.setText(title);
    }

    public void setMessage(CharSequence message) {
        messageTv.setText(message);
    }

    public void setMessageTextColor(int color) {
        messageTv.setTextColor(color);
    }

    public TextView getMessageTv() {
        return messageTv;
    }

    public ImageView getRightIcon() {
        return rightIcon;
    }

    /**
     * GONE removes the divider's pixel from the layout, while INVISIBLE keeps the space.
     */
    public void setDividerVisibility(int visibility) {
        divider.setVisibility(visibility);
    }
}
