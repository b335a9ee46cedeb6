/*
 * Its one static method passes the context and resource id to ContextCompat.getDrawable and
 * returns that drawable as is.
 */
package res;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Drawables of the app's current skin.
 */
public final class FeatureFlags {

    private FeatureFlags() {
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }
}
