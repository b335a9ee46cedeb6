/*
 * Shows a modal spinner with an optional message. A static field points at the dialog most
 * recently made by create. dismiss clears that field only when the closing dialog is the one it
 * points at, so closing an older dialog keeps a newer one reachable through hideCurrent. The
 * message view is hidden whenever its text is empty.
 */
package com.fentalor.stock.utils.tip;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.fentalor.stock.R;
import com.yx.basic.utils.log.YXLog;

/**
 * The spinner shown while a request runs. The last one shown is the current one, which
 * hideCurrent closes.
 */
public class LoadingDialog extends AppCompatDialog {

    private static final String TAG = "LoadingDialog";

    /**
     * Tracks only the last dialog from create. Earlier dialogs still showing can be closed only
     * through their own reference.
     */
    private static LoadingDialog current;

    private final View contentView;
    private final TextView messageTv;

    private LoadingDialog(Activity activity) {
        super(activity, R.style.LoadingDialogTheme);
        setContentView(R.layout.dialog_loading);
        contentView = findViewById(R.id.loading_layout);
        messageTv = findViewById(R.id.tv_message);
    }

    /**
     * Shows a loading dialog and makes it the current one. Returns null for a null or finishing
     * activity.
     */
    public static LoadingDialog create(Activity activity, CharSequence message, boolean cancelable) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        LoadingDialog dialog = new LoadingDialog(activity);
        dialog.setCancelable(cancelable);
        // Touching outside never closes the dialog, even when cancelable lets the back key cancel
        // it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(message);
        dialog.show();
        // Set after show, so if show throws, the previous dialog stays current.
        current = dialog;
        return dialog;
    }

    public static void hideCurrent() {
        if (current != null) {
            current.dismiss();
        }
    }

    /**
     * @param style   the background of the box, a drawable resource (0 keeps it)
     * @param message replaces the message when not empty
     */
    public void applyStyle(int style, CharSequence message) {
        if (style != 0) {
            contentView.setBackgroundResource(style);
        }
        if (!TextUtils.isEmpty(message)) {
            setMessage(message);
        }
    }

    /**
     * Takes the config's style, and its message only when this dialog has none.
     */
    public void setConfig(Config config) {
        // For a dialog created with the message "Saving", the config's style still applies but its
        // message is ignored. When the dialog's message is empty, the config's message is shown.
        applyStyle(config.getStyle(), TextUtils.isEmpty(messageTv.getText()) ? config.getMessage() : null);
    }

    private void setMessage(CharSequence message) {
        messageTv.setText(message);
        // An empty or null message hides the text view, so the spinner stands alone.
        messageTv.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void dismiss() {
        if (current == this) {
            current = null;
        }
        try {
            super.dismiss();
        } catch (IllegalArgumentException e) {
            // the activity's window is already gone
            YXLog.w(TAG, "dismiss after the window closed: " + e.getMessage());
        }
    }

    /**
     * The look of a loading dialog, read from the activity that shows it.
     */
    public interface Config {
        void prepare(Activity activity);

        int getStyle();

        CharSequence getMessage();
    }

    public static class DefaultConfig implements Config {

        /**
         * Null until prepare runs. Before that, setConfig passes null, which applyStyle ignores.
         */
        private CharSequence message;

        @Override
        public void prepare(Activity activity) {
            message = activity.getString(R.string.waitting);
        }

        @Override
        public int getStyle() {
            return R.drawable.bg_loading_dialog;
        }

        @Override
        public CharSequence getMessage() {
            return message;
        }
    }
}
