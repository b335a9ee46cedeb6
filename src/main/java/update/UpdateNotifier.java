/*
 * Starts the update dialog on its tip page for a check result. UpdateSession.begin must succeed
 * first, so a second result is dropped while a prompt is open.
 */
package update;

import android.content.Context;

import com.fentalor.stock.module.update.api.CheckUpdateResponse;
import com.fentalor.stock.module.update.view.UpdateDialogActivity;

/**
 * Tells the user of a newer version: the update dialog's tip page, once per prompt.
 */
public class UpdateNotifier {

    private final Context context;

    public UpdateNotifier(Context context) {
        // The application context outlives any caller activity, so the notifier can be kept
        // without holding a screen.
        this.context = context.getApplicationContext();
    }

    public void show(CheckUpdateResponse update) {
        if (UpdateSession.begin()) {
            UpdateDialogActivity.start(context, update, UpdateDialogActivity.pageModeTip);
        }
    }
}
