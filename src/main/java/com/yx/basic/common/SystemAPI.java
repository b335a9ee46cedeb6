/*
 * Starts the system picker for images. When its result comes back, the chosen content is copied
 * into the cache folder and reported through the listener as a one-file list.
 */
package com.yx.basic.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.yx.basic.utils.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The system's own pages the app hands work to: the gallery.
 */
public final class SystemAPI {

    private SystemAPI() {
    }

    /**
     * Opens the gallery to pick an image; the result comes back under requestCode.
     */
    public static void pickImage(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), requestCode);
    }

    /**
     * Copies the image the gallery handed back into the app's cache and tells the listener the
     * file.
     */
    public static void getFilesFormIntent(Context context, Intent data, ImageUtils.OnSaveImagesListener listener) {
        // A null Intent, or one without a data Uri, reports "no image".
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            listener.onFailed("no image");
            return;
        }
        // The copy runs on the calling thread, into a file named "pick_" plus the current
        // millisecond count.
        File file = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpeg");
        // Both streams close when the block ends. A null stream from the resolver fails in read
        // with a RuntimeException and is reported through onFailed, like an I/O error.
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException | RuntimeException e) {
            listener.onFailed(e.getMessage());
            return;
        }
        List<File> files = new ArrayList<>();
        files.add(file);
        listener.onSuccess(files);
    }
}
