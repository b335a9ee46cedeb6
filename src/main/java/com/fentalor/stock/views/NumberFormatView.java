/*
 * Inflates a title and an EditText, fills them from app:title and android:hint, and passes every
 * afterTextChanged to an optional listener of the AuthInputView type. setContentType switches the
 * field between a number keyboard with no filters and a text keyboard with two filters. Callers
 * read the typed value through getInputString or reach the EditText directly.
 */
package com.fentalor.stock.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.R;

/**
 * A titled input for account and document numbers. Its content type sets what may be typed: by
 * default digits; 3, an identity document number, letters (made capitals), digits and brackets.
 * getInputString gives the number without spaces.
 */
public class NumberFormatView extends LinearLayout {

    private static final int CONTENT_TYPE_ID = 3;

    private static final String ID_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ()";

    private final TextView titleView;
    private final EditText editText;
    private AuthInputView.AfterTextChangeListener afterTextChangeListener;

    public NumberFormatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_number_format, this, true);
        titleView = findViewById(R.id.number_format_title);
        editText = findViewById(R.id.number_format_et);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberFormatView);
        titleView.setText(a.getText(R.styleable.NumberFormatView_title));
        editText.setHint(a.getText(R.styleable.NumberFormatView_android_hint));
        a.recycle();
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (afterTextChangeListener != null) {
                    // The listener is read at each change, so one set later still gets the edits
                    // that follow.
                    afterTextChangeListener.afterTextChanged(s);
                }
            }
        });
    }

    public EditText getEditText() {
        return editText;
    }

    public String getInputString() {
        // For example, "1234 5678" gives "12345678".
        return editText.getText().toString().replace(" ", "");
    }

    public void setTitleVisibility(int visibility) {
        titleView.setVisibility(visibility);
    }

    public void setAfterTextChangeListener(AuthInputView.AfterTextChangeListener listener) {
        this.afterTextChangeListener = listener;
    }

    public void setContentType(int contentType) {
        if (contentType == CONTENT_TYPE_ID) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                    | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            // Filters run in order, so AllCaps uppercases the input before the second filter
            // checks it.
            editText.setFilters(new InputFilter[]{new InputFilter.AllCaps(), (source, start, end, dest, dstart, dend) -> {
                StringBuilder kept = new StringBuilder();
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (ID_CHARS.indexOf(Character.toUpperCase(c)) >= 0) {
                        kept.append(c);
                    }
                }
                // Returning null keeps the input as typed; otherwise only the allowed characters
                // stay. For example, a pasted "a1-b" becomes "A1B" after both filters.
                return kept.length() == end - start ? null : kept;
            }});
        } else {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            // An empty array removes every earlier filter, including the two the ID branch sets.
            editText.setFilters(new InputFilter[0]);
        }
    }
}
