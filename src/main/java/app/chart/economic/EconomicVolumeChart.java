/*
 * Draws one bar per item for its change volume, centered on a zero line halfway down the area.
 * updateRange scans only the items isVisible reports on screen and makes the range symmetric
 * around zero. draw then walks the span left to right, and drawVolumeBar turns each value into a
 * rectangle above or below that line. The label and the max and min texts are formatted from the
 * same range.
 */
package app.chart.economic;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.view.economic.CrossData;
import com.fentalor.stock.module.quote.view.economic.EconomicChartHelper;
import com.fentalor.stock.utils.ResourceUtils;
import com.yx.quote.domainmodel.model.Stock;

import java.util.List;

/**
 * 变化量柱状图，以区域中线为零轴
 */
public class EconomicVolumeChart extends VolumeChartBase {

    public EconomicVolumeChart(Stock stock, List items, Rect bounds, Rect labelBounds, int textSize) {
        super(stock, items, bounds, labelBounds, textSize);
    }

    @Override
    protected ColoredLabel[] getLabels(int startIndex, int endIndex) {
        String label = EconomicChartHelper.formatLabel(maxValue,
                ResourceUtils.getString(R.string.economic_change_volume));
        return new ColoredLabel[] {
                new ColoredLabel(label, ResourceUtils.getColor(R.color.dark_third_text_color)),
        };
    }

    @Override
    public String getMaxLabel() {
        return EconomicChartHelper.formatVolume(maxValue);
    }

    @Override
    public String getMinLabel() {
        return EconomicChartHelper.formatVolume(minValue);
    }

    @Override
    public String getMidLabel() {
        return "";
    }

    @Override
    protected void updateRange(int startIndex, int endIndex) {
        super.updateRange(startIndex, endIndex);
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        // maxValue starts at Double.MIN_VALUE, the smallest positive double, so it stays above 0.
        // isVisible reads the offset and widths the base draw stores just before calling this,
        // plus the startIndex set above.
        minValue = Double.MAX_VALUE;
        maxValue = Double.MIN_VALUE;
        //只关注可见区域，如果需要 min, max 全局值，可以动态计算并存储
        for (int i=startIndex; i<=endIndex; i++) {
            if (!isVisible(i)) {
                continue;
            }
            CrossData crossData = getItem(i);
            maxValue = Math.max(maxValue, crossData.changeVolume);
            minValue = Math.min(minValue, crossData.changeVolume);
        }
        //保证横基线在区域高度的一半，其它值根据数值映射。
        maxValue = Math.max(Math.abs(maxValue), Math.abs(minValue));
        minValue = -maxValue;
        double delta = (maxValue - minValue);
        if (delta != 0) {
            scale = bounds.height() / delta;
        }
    }

    @Override
    public void draw(Canvas canvas, int offsetX, int startIndex, int endIndex, int candleWidth, int candleWidthIncrement, int currentIndex) {
        super.draw(canvas, offsetX, startIndex, endIndex, candleWidth, candleWidthIncrement, currentIndex);
        EconomicChartHelper.logDebug("EconomicTechChartVolume", "draw start");
        canvas.save();
        canvas.clipRect(bounds);
        CrossData crossData = null;
        // Each slot starts at k and advances by candleWidth + candleWidthIncrement; middleY is the
        // zero line. Every index must hold an item, because drawVolumeBar reads its field
        // unchecked.
        int k = bounds.left + offsetX;
        int baseY = bounds.bottom;
        int middleY = (bounds.top + bounds.bottom) / 2;
        for (int i = startIndex; i <= endIndex; i++) {
            crossData = getItem(i);
            drawVolumeBar(canvas, crossData, k, baseY, middleY, candleWidth,
                    scale);
            k += (candleWidth + candleWidthIncrement);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setPathEffect(cornerEffect);
        paint.setStrokeWidth(1.2f);
        canvas.restore();
        EconomicChartHelper.logDebug("EconomicTechChartVolume", "draw end");
    }

    private void drawVolumeBar(Canvas canvas, CrossData crossData,
                               int x, int baseY, int zeroY, int candleWidth, double scale) {
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
        long vol = crossData.changeVolume;
        int height = 0;
        int y1 = baseY;
        int y2 = zeroY;
        // Positive values rise from the zero line: zeroY 100, vol 50 and scale 2 give a top of 0.
        // The min with zeroY - 1 keeps a value that rounds to 0 pixels one pixel tall.
        if (vol > 0) {
            height = -(int) (vol * scale);
            y1 = Math.min(zeroY - 1, zeroY + height);
            y2 = zeroY;
        } else if (vol < 0) {
            height = (int) (Math.abs(vol) * scale);
            y1 = zeroY;
            y2 = Math.max(zeroY + 1, zeroY + height);
        } else {
            // A zero value draws a one-pixel band between zeroY and zeroY + 1.
            height = 1;
            y1 = zeroY + height;
            y2 = zeroY;
        }
        // Moves the top up one pixel when it lands on the area's bottom edge.
        if (y1 == baseY) {
            y1--;
        }
        paint.setColor(EconomicChartHelper.getBarColor());
        canvas.drawRect(x, y1, x + candleWidth, y2, paint);
    }
}
