/*
 * Parses the text as a double after each change and writes a bound back into the EditText when the
 * value calls for it.
 */
package com.fentalor.stock.views;

import android.text.Editable;
import android.widget.EditText;

/**
 * Keeps a typed number within [first, end]: a larger one becomes end.
 */
public class RangeTextWatcher extends SimpleTextWatcher {

    private final int first;
    private final int end;
    private final EditText editText;

    public RangeTextWatcher(int first, int end, EditText editText) {
        this.first = first;
        this.end = end;
        this.editText = editText;
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString().trim();
        // Empty text or a lone point is left alone so that the user can keep typing.
        if (text.isEmpty() || text.equals(".")) {
            return;
        }
        double value = Double.parseDouble(text);
        if (value > end) {
            editText.setText(String.valueOf(end));
            editText.setSelection(editText.getText().length());
        } else if (value < first && value * 10 > end) {
            editText.setText(String.valueOf(first));
            editText.setSelection(editText.getText().length());
        }
    }
}
