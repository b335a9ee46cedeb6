/*
 * Keeps the last shown toast in a static field so a later flagged call can cancel it. Each call
 * builds and shows a new toast.
 */
package toast;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Shows the app's short tips. A secondary tip sits in the middle of the screen, the others at the
 * bottom; a flagged tip replaces the one still on screen instead of following it.
 */
public final class TipDialogUtil {

    private static Toast current;

    private TipDialogUtil() {
    }

    /**
     * @param duration 0 short, 1 long
     * @param yOffset  distance in px from the tip's usual place
     */
    public static void show(Context context, String msg, boolean secondary, boolean flag, int duration, int yOffset) {
        if (flag && current != null) {
            current.cancel();
        }
        // The application context keeps the toast from holding on to the calling screen. Any
        // duration other than 1 is short.
        Toast toast = Toast.makeText(context.getApplicationContext(), msg,
                duration == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        if (secondary) {
            toast.setGravity(Gravity.CENTER, 0, yOffset);
        } else if (yOffset != 0) {
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, yOffset);
        }
        toast.show();
        current = toast;
    }
}
