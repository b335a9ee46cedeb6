/*
 * Builds the app's dialogs. A Builder collects texts, icons, a list adapter, callbacks and window
 * options. create then makes a YXDialog with the app theme. It either inflates the caller's layout
 * as it is, or inflates the standard layout and fills it in bind. Every text view shows only when
 * its text is non-empty, and the button bar appears when at least one button has a label. create
 * also sets the window width to the screen width less a margin and applies the gravity and
 * vertical offset.
 */
package com.fentalor.stock.views.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.yx.basic.utils.UIUtil;

/**
 * The app's dialog. A Builder either inflates a given layout, which the caller then fills, or
 * fills the standard one: an optional header image or icon, a tick, the title, the message with
 * its secondary lines or a list, and up to two buttons (a button shows only with a label).
 */
public class YXDialog extends AppCompatDialog {

    /**
     * Private, so dialogs are made only through newBuilder.
     */
    private YXDialog(Context context) {
        super(context, R.style.YXDialogTheme);
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * The result is cast to whatever type the caller assigns, so a wrong type fails with a
     * ClassCastException at the call site.
     */
    public <T extends View> T getView(int id) {
        return findViewById(id);
    }

    /**
     * Told when the message or the extra text of the dialog is tapped.
     */
    public interface OnMessageClickListener {
        void onMessageClick(YXDialog dialog);
    }

    public static class Builder {

        private final Context context;
        private int layoutId;
        private CharSequence title;
        private CharSequence message;
        private CharSequence subMessage;
        private CharSequence extraText;
        private CharSequence confirmText;
        private CharSequence cancelText;
        private Runnable onConfirm;
        private Runnable onCancel;
        private OnMessageClickListener onMessageClick;
        private int icon;
        private int headerIcon;
        private boolean cancelable = true;
        /**
         * Kept apart from cancelable so backCancelable can allow back while refusing outside
         * touches.
         */
        private boolean outsideCancelable = true;
        /**
         * -1 means unset: bind then gives the message the same alignment as the title.
         */
        private int messageGravity = -1;
        private boolean checkable;
        private boolean customStyle;
        private RecyclerView.Adapter<?> adapter;
        private int maxHeight;
        private int gravity = Gravity.CENTER;
        private float offsetRatio;

        Builder(Context context) {
            this.context = context;
        }

        /**
         * Uses this layout instead of the standard one; the caller finds and fills its views.
         */
        public Builder layout(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder message(CharSequence message) {
            this.message = message;
            return this;
        }

        /**
         * The body text of the custom style; the same place as the message.
         */
        public Builder content(CharSequence content) {
            // Shares the message field with message(), so the later of the two calls wins.
            this.message = content;
            return this;
        }

        /**
         * A smaller grey line under the message.
         */
        public Builder subMessage(CharSequence subMessage) {
            this.subMessage = subMessage;
            return this;
        }

        /**
         * A link-coloured line under the message; tapping it is a message click.
         */
        public Builder extraText(CharSequence extraText) {
            this.extraText = extraText;
            return this;
        }

        public Builder confirmText(CharSequence confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public Builder cancelText(CharSequence cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        /**
         * The cancel button's label in the custom style.
         */
        public Builder negativeLabel(CharSequence negativeLabel) {
            // Shares the field with cancelText(), so the later of the two calls wins.
            this.cancelText = negativeLabel;
            return this;
        }

        /**
         * Runs after the dialog closes on the confirm button.
         */
        public Builder onConfirm(Runnable onConfirm) {
            this.onConfirm = onConfirm;
            return this;
        }

        /**
         * Runs after the dialog closes on the cancel button (not on back or an outside touch).
         */
        public Builder onCancel(Runnable onCancel) {
            this.onCancel = onCancel;
            return this;
        }

        public Builder onMessageClick(OnMessageClickListener onMessageClick) {
            this.onMessageClick = onMessageClick;
            return this;
        }

        /**
         * A small icon above the title; 0 for none.
         */
        public Builder icon(int icon) {
            this.icon = icon;
            return this;
        }

        /**
         * A full-width image at the top of the dialog; 0 for none.
         */
        public Builder headerIcon(int headerIcon) {
            this.headerIcon = headerIcon;
            return this;
        }

        /**
         * Whether back and a touch outside close the dialog.
         */
        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            this.outsideCancelable = cancelable;
            return this;
        }

        /**
         * Whether back closes the dialog; a touch outside never does.
         */
        public Builder backCancelable(boolean backCancelable) {
            this.cancelable = backCancelable;
            this.outsideCancelable = false;
            return this;
        }

        public Builder messageGravity(int messageGravity) {
            this.messageGravity = messageGravity;
            return this;
        }

        /**
         * Shows a tick above the title, as for a finished action.
         */
        public Builder checkable(boolean checkable) {
            this.checkable = checkable;
            return this;
        }

        /**
         * The custom style aligns the title and the message to the start instead of the centre.
         */
        public Builder customStyle(boolean customStyle) {
            this.customStyle = customStyle;
            return this;
        }

        /**
         * Shows a list of the adapter's rows in place of the message.
         */
        public Builder adapter(RecyclerView.Adapter<?> adapter) {
            this.adapter = adapter;
            return this;
        }

        /**
         * The most height the list takes, in px; a longer list scrolls. 0 or 1 leaves it unbounded.
         */
        public Builder maxHeight(int maxHeight) {
            this.maxHeight = maxHeight;
            return this;
        }

        /**
         * Where the window sits on the screen (a Gravity value).
         */
        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /**
         * The window's distance from the edge it sits on, as a fraction of the screen height.
         */
        public Builder offsetRatio(float offsetRatio) {
            this.offsetRatio = offsetRatio;
            return this;
        }

        public YXDialog create() {
            YXDialog dialog = new YXDialog(context);
            // With a custom layout bind is skipped, so none of the builder's texts, icons, list or
            // button callbacks are applied; only the cancel rules and window options below are.
            if (layoutId != 0) {
                dialog.setContentView(layoutId);
            } else {
                dialog.setContentView(R.layout.dialog_yx);
                bind(dialog);
            }
            dialog.setCancelable(cancelable);
            // cancelable(false) turns both off; backCancelable(true) gives true && false, so
            // outside touches are ignored while back still closes.
            dialog.setCanceledOnTouchOutside(cancelable && outsideCancelable);
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams lp = window.getAttributes();
                // Leaves 32dp on each side; e.g. a 1080px-wide screen at density 3 gives 1080 - 2
                // * 96 = 888px.
                lp.width = UIUtil.getWindowScreenWidth(context) - 2 * UIUtil.dip2px(32f);
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.gravity = gravity;
                // With the default CENTER gravity and 0 the dialog sits in the middle.
                lp.verticalMargin = offsetRatio;
                window.setAttributes(lp);
            }
            return dialog;
        }

        /**
         * Returns the shown dialog so the caller can dismiss it or find its views.
         */
        public YXDialog show() {
            YXDialog dialog = create();
            dialog.show();
            return dialog;
        }

        private void bind(YXDialog dialog) {
            // The start alignment of the custom style goes to the title, sub message and extra
            // text, and to the message unless messageGravity is set.
            int textGravity = customStyle ? Gravity.START : Gravity.CENTER;
            ImageView headerIv = dialog.findViewById(R.id.iv_header);
            // Header and icon are only ever made visible here; when unset they keep the visibility
            // the layout gives them.
            if (headerIcon != 0) {
                headerIv.setImageResource(headerIcon);
                headerIv.setVisibility(View.VISIBLE);
            }
            ImageView iconIv = dialog.findViewById(R.id.iv_icon);
            if (icon != 0) {
                iconIv.setImageResource(icon);
                iconIv.setVisibility(View.VISIBLE);
            }
            dialog.findViewById(R.id.iv_check).setVisibility(checkable ? View.VISIBLE : View.GONE);
            TextView titleTv = showText(dialog, R.id.tv_title, title);
            titleTv.setGravity(textGravity);
            TextView messageTv = showText(dialog, R.id.tv_message, message);
            messageTv.setGravity(messageGravity != -1 ? messageGravity : textGravity);
            showText(dialog, R.id.tv_sub_message, subMessage).setGravity(textGravity);
            TextView extraTv = showText(dialog, R.id.tv_extra, extraText);
            extraTv.setGravity(textGravity);
            // Without a listener the message and extra text get no click listener at all.
            if (onMessageClick != null) {
                View.OnClickListener listener = v -> onMessageClick.onMessageClick(dialog);
                messageTv.setOnClickListener(listener);
                extraTv.setOnClickListener(listener);
            }
            if (adapter != null) {
                // Above 1, maxHeight becomes an AT_MOST limit, so the list grows with its rows up
                // to that height and scrolls beyond it; e.g. maxHeight 600 with rows totalling
                // 900px gives a 600px list.
                RecyclerView list = new RecyclerView(context) {
                    @Override
                    protected void onMeasure(int widthSpec, int heightSpec) {
                        super.onMeasure(widthSpec, maxHeight > 1
                                ? MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST) : heightSpec);
                    }
                };
                list.setLayoutManager(new LinearLayoutManager(context));
                list.setAdapter(adapter);
                // The list goes into list_container, which is shown only when an adapter is given.
                FrameLayout container = dialog.findViewById(R.id.list_container);
                container.addView(list, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                container.setVisibility(View.VISIBLE);
            }
            // Null or empty labels both count as no button.
            boolean hasConfirm = !TextUtils.isEmpty(confirmText);
            boolean hasCancel = !TextUtils.isEmpty(cancelText);
            TextView confirmTv = showText(dialog, R.id.tv_confirm, confirmText);
            TextView cancelTv = showText(dialog, R.id.tv_cancel, cancelText);
            // The divider needs both buttons; the bar and the line above it need either one, so a
            // single label shows one button without a divider.
            dialog.findViewById(R.id.button_divider).setVisibility(hasConfirm && hasCancel ? View.VISIBLE : View.GONE);
            dialog.findViewById(R.id.layout_buttons).setVisibility(hasConfirm || hasCancel ? View.VISIBLE : View.GONE);
            dialog.findViewById(R.id.buttons_line).setVisibility(hasConfirm || hasCancel ? View.VISIBLE : View.GONE);
            confirmTv.setOnClickListener(v -> {
                // Dismiss runs before the callback, so the dialog is already closing when the
                // callback runs.
                dialog.dismiss();
                if (onConfirm != null) {
                    onConfirm.run();
                }
            });
            cancelTv.setOnClickListener(v -> {
                dialog.dismiss();
                if (onCancel != null) {
                    onCancel.run();
                }
            });
        }

        /**
         * Sets the text even when it is empty and returns the view, so callers can go on to set
         * gravity or listeners.
         */
        private static TextView showText(YXDialog dialog, int id, CharSequence text) {
            TextView textView = dialog.findViewById(id);
            textView.setText(text);
            textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            return textView;
        }
    }
}
