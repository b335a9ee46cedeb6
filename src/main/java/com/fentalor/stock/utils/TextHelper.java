/*
 * Changes how a TextView's current text looks: its weight, an underline, or colour over one
 * substring. setColoredText rebuilds the text from its plain characters, so any spans already on
 * the text are dropped.
 */
package com.fentalor.stock.utils;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

/**
 * Text styling of a TextView's text.
 */
public final class TextHelper {

    private TextHelper() {
    }

    public static void setBold(TextView textView, boolean bold) {
        // A null typeface with a style selects the default font family in that style.
        textView.setTypeface(null, bold ? Typeface.BOLD : Typeface.NORMAL);
    }

    /**
     * Colours the first place the part stands in the text, bold if asked.
     */
    public static void setColoredText(TextView textView, String part, int color, boolean bold) {
        String text = textView.getText().toString();
        // Only the first match is styled. For the text "Up 5% / 5%" and the part "5%", start is 3
        // and characters 3 to 4 are coloured.
        int start = text.indexOf(part);
        if (start < 0) {
            return;
        }
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new ForegroundColorSpan(color), start, start + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (bold) {
            spannable.setSpan(new StyleSpan(Typeface.BOLD), start, start + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannable);
    }

    public static void setUnderline(TextView textView) {
        // ORs the flag into the existing ones, so other paint flags such as anti-aliasing stay
        // set.
        textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }
}
