/*
 * Draws the bubble in onDraw as one path: a rounded rectangle inset by the shadow size, plus a
 * triangle on the arrow edge. updatePadding keeps the child inside the rectangle by padding every
 * side by the shadow size and the arrow side also by the arrow height. Changing the direction
 * updates the padding and redraws, while changing the position only redraws.
 */
package com.fentalor.stock.views.bubble;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.FrameLayout;

import com.yx.basic.utils.UIUtil;

/**
 * A rounded white bubble with an arrow on its top or bottom edge, drawn behind its child, with a
 * thin shadow round it.
 */
public class BubbleLayout extends FrameLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final int arrowHeight = UIUtil.dip2px(6);
    private final int shadowSize = UIUtil.dip2px(2);
    private ArrowDirection arrowDirection = ArrowDirection.TOP;
    /**
     * The arrow tip's x in pixels from the left edge; used only by TOP and BOTTOM.
     */
    private float arrowPosition;

    public BubbleLayout(Context context) {
        super(context);
        // FrameLayout skips onDraw unless this is cleared, and the bubble would not be drawn.
        setWillNotDraw(false);
        paint.setColor(0xFFFFFFFF);
        paint.setShadowLayer(shadowSize, 0, 0, 0x33000000);
        updatePadding();
    }

    public void setArrowDirection(ArrowDirection direction) {
        arrowDirection = direction;
        updatePadding();
        invalidate();
    }

    public void setArrowPosition(float position) {
        arrowPosition = position;
        invalidate();
    }

    public int getShadowSize() {
        return shadowSize;
    }

    public int getArrowHeight() {
        return arrowHeight;
    }

    private boolean isTop() {
        return arrowDirection == ArrowDirection.TOP || arrowDirection == ArrowDirection.TOP_CENTER;
    }

    private void updatePadding() {
        // E.g. with the arrow on top: top padding is 2dp + 6dp = 8dp and the other sides get 2dp.
        setPadding(shadowSize, shadowSize + (isTop() ? arrowHeight : 0), shadowSize,
                shadowSize + (isTop() ? 0 : arrowHeight));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float top = shadowSize + (isTop() ? arrowHeight : 0);
        float bottom = getHeight() - shadowSize - (isTop() ? 0 : arrowHeight);
        float x = arrowDirection == ArrowDirection.TOP_CENTER || arrowDirection == ArrowDirection.BOTTOM_CENTER
                ? getWidth() / 2f : arrowPosition;
        path.reset();
        // The corner radius equals the arrow height.
        path.addRoundRect(new RectF(shadowSize, top, getWidth() - shadowSize, bottom), arrowHeight, arrowHeight,
                Path.Direction.CW);
        float edge = isTop() ? top : bottom;
        // The triangle's base is twice the arrow height wide, centred on x, and its tip stands one
        // arrow height beyond the edge.
        path.moveTo(x - arrowHeight, edge);
        path.lineTo(x, isTop() ? edge - arrowHeight : edge + arrowHeight);
        path.lineTo(x + arrowHeight, edge);
        path.close();
        canvas.drawPath(path, paint);
    }
}
