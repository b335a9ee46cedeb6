/*
 * Shows a confirm-only notice over the top activity and runs the given action when the user
 * presses confirm; the restart itself is whatever that action does.
 */
package env;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.fentalor.stock.R;
import com.yx.basic.base.BaseApplication;

/**
 * Asks the user to go on after the server environment was switched: the app restarts its main
 * screen on the new environment once they confirm.
 */
public final class EnvSwitchHelper {

    private EnvSwitchHelper() {
    }

    /**
     * Shows the notice over the top screen; onConfirm runs when the user confirms. Without a live
     * screen nothing shows and nothing runs.
     */
    public static void confirm(Runnable onConfirm) {
        Activity activity = BaseApplication.getTopActivity();
        // A missing or finishing activity cannot host a dialog, so the call returns and onConfirm
        // never runs.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Not cancelable, so back presses and outside taps do not dismiss it; pressing confirm is
        // the only way out.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.env_switch_restart_tip)
                .setCancelable(false)
                .setPositiveButton(R.string.confirm, (dialog, which) -> onConfirm.run())
                .show();
    }
}
