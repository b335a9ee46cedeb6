/*
 * An ObservableTransformer meant for compose. It wraps the upstream in defer so each subscription
 * opens its own dialog, and it closes that dialog in doFinally. Creating and dismissing the dialog
 * both go through runOnUi, which runs at once on the main thread and otherwise posts to the UI
 * handler.
 */
package com.yx.basic.common.rx;

import android.app.Activity;
import android.content.Context;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.tip.LoadingDialog;
import com.yx.basic.common.SingleManager;
import com.yx.basic.utils.AppUtils;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.ObservableTransformer;

/**
 * Shows a loading dialog on the activity while the stream runs: from subscribe until it
 * completes, fails or is disposed. With a null message, or no activity, nothing is shown.
 */
public class WithLoading<T> implements ObservableTransformer<T, T> {

    private final Context context;
    private final String message;

    public WithLoading(Context context) {
        // The default message is the app's waiting string. A null context leaves the message null,
        // so apply passes the stream through unchanged.
        this(context, context == null ? null : context.getString(R.string.waitting));
    }

    public WithLoading(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {
        if (message == null || !(context instanceof Activity)) {
            return upstream;
        }
        Activity activity = (Activity) context;
        return Observable.defer(() -> {
            // The AtomicReference lets the doFinally action see the dialog that was set on the UI
            // thread, and getAndSet(null) ensures it is dismissed at most once.
            AtomicReference<LoadingDialog> dialog = new AtomicReference<>();
            runOnUi(() -> dialog.set(LoadingDialog.create(activity, message, false)));
            return upstream.doFinally(() -> runOnUi(() -> {
                LoadingDialog shown = dialog.getAndSet(null);
                if (shown != null) {
                    shown.dismiss();
                }
            }));
        });
    }

    private static void runOnUi(Runnable runnable) {
        if (AppUtils.isMainThread()) {
            runnable.run();
        } else {
            SingleManager.getHandlerTools().postToUi(runnable);
        }
    }
}
