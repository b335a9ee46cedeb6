/*
 * All view loads run on the calling thread and set the placeholder first. The URL-taking rounded
 * and placeholder variants all pass through the same load with their placeholder, or the news
 * placeholder. loadingForBitmap is the only network call, and it builds a new OkHttpClient each
 * time.
 */
package com.fentalor.stock.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.fentalor.stock.R;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.log.YXLog;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import com.yx.basic.utils.FileUtils;

/**
 * Puts images into views. Images on the network are not fetched into views here: such a URL shows
 * the placeholder, while a local file or an app resource URI shows itself. loadingForBitmap
 * downloads one for a file.
 */
public final class ImageLoader {

    private static final String TAG = "ImageLoader";

    private ImageLoader() {
    }

    public static void load(Context context, String url, int placeholder, ImageView view) {
        // The placeholder goes in before any URI, so a URL that is not shown leaves it in place.
        view.setImageResource(placeholder);
        // Only the file:, content: and android.resource: schemes are handed to the view; http and
        // every other scheme stop at the placeholder.
        if (!TextUtils.isEmpty(url) && (url.startsWith("file:") || url.startsWith("content:")
                || url.startsWith("android.resource:"))) {
            view.setImageURI(Uri.parse(url));
        }
    }

    public static void load(Context context, int drawableId, ImageView view) {
        view.setImageResource(drawableId);
    }

    /**
     * A picture file on the device.
     */
    public static void load(Context context, String path, ImageView view) {
        // decodeFile returns null for a missing or undecodable file instead of throwing.
        view.setImageBitmap(BitmapFactory.decodeFile(path));
    }

    /**
     * The image at url, fetched on the caller's thread; null when it cannot be had.
     */
    public static Bitmap loadingForBitmap(Context context, String url) {
        // execute blocks until the reply arrives, so this must run off the main thread, where
        // Android refuses network calls. try-with-resources closes the response and its body, and
        // a malformed url throws IllegalArgumentException from Request.Builder.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            // A non-success status or a body that does not decode as an image gives null.
            return response.isSuccessful() ? BitmapFactory.decodeStream(response.body().byteStream()) : null;
        } catch (IOException | IllegalArgumentException e) {
            YXLog.e(TAG, e);
            return null;
        }
    }

    /**
     * The drawable with its corners rounded by radius dp; a drawable that is no bitmap is shown
     * as it is.
     */
    public static void loadRoundedImage(Context context, int drawableId, int radius, ImageView view) {
        // decodeResource returns null for drawables that are not bitmaps, such as vectors or XML
        // shapes, so those are set unrounded.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);
        if (bitmap == null) {
            view.setImageResource(drawableId);
            return;
        }
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
        // radius is in dp and is converted to pixels through UIUtil.dip2px.
        drawable.setCornerRadius(UIUtil.dip2px(radius));
        view.setImageDrawable(drawable);
    }

    /**
     * The url's image with its corners rounded by radius px (network images: the placeholder).
     */
    public static void loadRounded(Context context, String url, int radius, int placeholder, ImageView view) {
        load(context, url, placeholder, view);
    }

    public static void loadWithPlaceholder(Context context, String url, int radius, int placeholder, ImageView view) {
        load(context, url, placeholder, view);
    }

    public static void loadRoundedImage(Context context, String url, int radius, ImageView view) {
        // Always uses the news image placeholder.
        load(context, url, R.drawable.news_image_placeholder, view);
    }

    /**
     * Deletes the images kept on the device.
     */
    public static void clearCache(Context context) {
        // The folder is image under the app's cache directory.
        FileUtils.clearDirectory(context.getCacheDir() + "/image");
    }
}
