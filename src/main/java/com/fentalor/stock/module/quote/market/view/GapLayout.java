/*
 * Inflates its children from view_gap_layout into itself, then reads the key text from the gapKey
 * attribute; the value and the logo's visibility are set in code afterwards.
 */
package com.fentalor.stock.module.quote.market.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.R;

/**
 * A row of a form: its key (app:gapKey) on the left, an optional logo and the value on the right.
 */
public class GapLayout extends LinearLayout {

    private final TextView keyText;
    private final TextView valueText;
    private final ImageView logoImage;

    public GapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // attachToRoot is true, so the inflated views become children of this row and findViewById
        // below finds them.
        LayoutInflater.from(context).inflate(R.layout.view_gap_layout, this, true);
        keyText = findViewById(R.id.gap_key);
        valueText = findViewById(R.id.gap_value1);
        logoImage = findViewById(R.id.gap_logo);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GapLayout);
        keyText.setText(a.getText(R.styleable.GapLayout_gapKey));
        // The attribute array must not be read after recycle, so the key is set before it.
        a.recycle();
    }

    public void setKey(CharSequence key) {
        keyText.setText(key);
    }

    public void setValue1(CharSequence value) {
        valueText.setText(value);
    }

    public void setLogoIvVisibility(int visibility) {
        // Takes View.VISIBLE, INVISIBLE or GONE.
        logoImage.setVisibility(visibility);
    }
}
