/*
 * Inflates its layout, fills the title and the right view from styled attributes, and wires the
 * back button to the activity the view lives in. The right view is one TextView that serves for
 * both the text and the image, and it is shown only when one of them is given. Other code reaches
 * the parts through getters and setters, including the nested NotificationBar.
 */
package com.fentalor.stock.views;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentalor.stock.R;

/**
 * A screen's top bar: a back button on the left, the title (app:title) in the middle with an
 * optional image beside it, an optional text (app:rightText) or image button (app:rightImg) on the right, and a notice bar below. The
 * back button goes back in the host activity until a listener replaces it.
 */
public class TitleBar extends FrameLayout {

    private final View leftView;
    private final TextView titleView;
    private final TextView rightView;
    private final ImageView titleRightView;
    private final NotificationBar notificationBar;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_title_bar, this, true);
        leftView = findViewById(R.id.title_bar_left);
        titleView = findViewById(R.id.title_bar_title);
        rightView = findViewById(R.id.title_bar_right);
        titleRightView = findViewById(R.id.title_bar_title_right);
        notificationBar = findViewById(R.id.title_bar_notification);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        titleView.setText(a.getText(R.styleable.TitleBar_title));
        CharSequence rightText = a.getText(R.styleable.TitleBar_rightText);
        // Shown only when the attribute has text; otherwise the right view keeps the layout's
        // visibility.
        if (rightText != null) {
            rightView.setText(rightText);
            rightView.setVisibility(VISIBLE);
        }
        if (a.hasValue(R.styleable.TitleBar_rightImg)) {
            setRightImg(a.getResourceId(R.styleable.TitleBar_rightImg, 0));
        }
        a.recycle();
        leftView.setOnClickListener(v -> {
            // The view's context may wrap the activity, so findActivity unwraps it; with no
            // activity found, the tap does nothing.
            Activity activity = findActivity(getContext());
            if (activity != null) {
                activity.onBackPressed();
            }
        });
    }

    public View getLeftView() {
        return leftView;
    }

    public void setLeftViewOnClickListener(OnClickListener listener) {
        // Replaces the default back handling entirely.
        leftView.setOnClickListener(listener);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setRightViewOnClickListener(OnClickListener listener) {
        rightView.setOnClickListener(listener);
    }

    public void setRightImg(int resId) {
        // The image becomes the left compound drawable of the same TextView, so next to rightText
        // it sits left of the text. A resId of 0 clears the image but still shows the view.
        rightView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        rightView.setVisibility(VISIBLE);
    }

    public TextView getRightView() {
        return rightView;
    }

    /**
     * The image beside the title; it shows once it is given an image.
     */
    public ImageView getTitleRightImageView() {
        // Every call makes the image view visible, even if no image is set afterwards.
        titleRightView.setVisibility(VISIBLE);
        return titleRightView;
    }

    public NotificationBar getNotificationBar() {
        return notificationBar;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            // Walks down the chain of base contexts until it finds an Activity; if a context that
            // is not a wrapper ends the walk, the result is null.
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
