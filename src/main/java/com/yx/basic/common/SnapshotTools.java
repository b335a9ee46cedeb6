/*
 * Renders views into new ARGB_8888 bitmaps on a white background, and stacks two bitmaps
 * vertically into one.
 */
package com.yx.basic.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

/**
 * Pictures of views, as the share of a screen takes them.
 */
public class SnapshotTools {

    /**
     * The view as drawn now; null for no view or one not laid out.
     */
    public Bitmap snapshot(View view) {
        if (view == null || view.getWidth() == 0 || view.getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Filling white first means transparent parts of the view show as white in the picture.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * top above bottom, as wide as the wider.
     */
    public Bitmap concatBitmapVertical(Bitmap top, Bitmap bottom) {
        if (top == null) {
            // With one side null the other is returned itself, not copied; two nulls give null.
            return bottom;
        }
        if (bottom == null) {
            return top;
        }
        // Example: a 100x50 top and an 80x30 bottom give a 100x80 bitmap, with the bottom drawn at
        // y 50 from the left edge and its right 20 pixels left white.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(top.getWidth(), bottom.getWidth()),
                top.getHeight() + bottom.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(top, 0, 0, null);
        canvas.drawBitmap(bottom, 0, top.getHeight(), null);
        return bitmap;
    }
}
