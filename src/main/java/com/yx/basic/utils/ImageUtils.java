/*
 * Holds only the callback contract by which image-saving code reports its saved files or a failure
 * reason.
 */
package com.yx.basic.utils;

import java.util.List;

/**
 * Saving picked images as files.
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    /**
     * Told the saved files (java.io.File), or why they could not be saved.
     */
    public interface OnSaveImagesListener {
        void onFailed(String reason);

        void onSuccess(List list);
    }
}
