package com.fentalor.stock.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.yx.basic.utils.UIUtil;

/**
 * Puts images into views. Images on the network are not fetched here: such a URL shows the
 * placeholder, while a local file or an app resource URI shows itself.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    public static void load(Context context, String url, int placeholder, ImageView view) {
        view.setImageResource(placeholder);
        if (!TextUtils.isEmpty(url) && (url.startsWith("file:") || url.startsWith("content:")
                || url.startsWith("android.resource:"))) {
            view.setImageURI(Uri.parse(url));
        }
    }

    public static void load(Context context, int drawableId, ImageView view) {
        view.setImageResource(drawableId);
    }

    /**
     * The drawable with its corners rounded by radius dp; a drawable that is no bitmap is shown
     * as it is.
     */
    public static void loadRoundedImage(Context context, int drawableId, int radius, ImageView view) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);
        if (bitmap == null) {
            view.setImageResource(drawableId);
            return;
        }
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
        drawable.setCornerRadius(UIUtil.dip2px(radius));
        view.setImageDrawable(drawable);
    }
}
