/*
 * bindAiView sets the mark's image to GONE on every call, whatever fragment or news id it is
 * given.
 */
package ai;

import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

/**
 * The AI summary mark on a news row. No AI summary service is reachable here, so no news has a
 * summary and the mark stays hidden.
 */
public final class AiViewHelper {

    private AiViewHelper() {
    }

    public static void bindAiView(ImageView view, Fragment fragment, String newsId) {
        view.setVisibility(View.GONE);
    }
}
