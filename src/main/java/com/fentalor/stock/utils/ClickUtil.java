/*
 * highlight rebuilds the text as a SpannableString with one ClickableSpan over the first match;
 * that span both draws the colour and underline and forwards taps. expandClickArea posts to the
 * parent, so the view's hit rectangle is read after layout and then installed as the parent's
 * TouchDelegate.
 */
package com.fentalor.stock.utils;

import android.graphics.Rect;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.TextView;

/**
 * Touch helpers: a highlighted, optionally clickable part of a text, and a larger touch area.
 */
public final class ClickUtil {

    private ClickUtil() {
    }

    /**
     * Colours the first occurrence of part in the text view's text; underlined when underline is
     * set. A non-null onClick makes that part clickable. Nothing changes when part is not found.
     */
    public static void highlight(TextView textView, String part, int color, boolean underline, View.OnClickListener onClick) {
        CharSequence text = textView.getText();
        // A null or empty part counts as not found, because indexOf("") would match at 0 with zero
        // length.
        int start = part == null || part.isEmpty() ? -1 : text.toString().indexOf(part);
        if (start < 0) {
            return;
        }
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (onClick != null) {
                    onClick.onClick(widget);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Overriding updateDrawState replaces the default link look, so the theme's link
                // colour and underline do not apply and color and underline are used exactly as
                // given.
                ds.setColor(color);
                ds.setUnderlineText(underline);
            }
        }, start, start + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
        // A ClickableSpan receives taps only under LinkMovementMethod; without a handler the span
        // only colours the text.
        if (onClick != null) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Lets the view take touches up to extra pixels beyond its bounds, through its parent.
     */
    public static void expandClickArea(View view, int extra) {
        // The cast assumes the parent is a View, and a view that is not attached has no parent and
        // is left unchanged.
        View parent = (View) view.getParent();
        if (parent == null) {
            return;
        }
        parent.post(() -> {
            Rect bounds = new Rect();
            view.getHitRect(bounds);
            // A negative inset grows the rectangle: with extra 10, a hit rect from 0,0 to 40,40
            // becomes -10,-10 to 50,50.
            bounds.inset(-extra, -extra);
            // A parent holds only one TouchDelegate, so expanding a second child of the same
            // parent replaces the first one's.
            parent.setTouchDelegate(new TouchDelegate(bounds, view));
        });
    }
}
