/*
 * Draws one bar per item for its short-selling count, growing up from the bottom of the area, with
 * the range fixed to start at 0. updateRange finds the largest count over the whole requested span
 * and derives the pixel scale from it. draw steps across the slots, and drawVolumeBar turns each
 * count into a rectangle. The max label shows that largest count, and the min label always shows
 * 0.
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
 * 做空交易量柱状图
 */
public class SellingRatioVolumeChart extends VolumeChartBase {

    public SellingRatioVolumeChart(Stock stock, List items, Rect bounds, Rect labelBounds, int textSize) {
        super(stock, items, bounds, labelBounds, textSize);
    }

    @Override
    protected ColoredLabel[] getLabels(int startIndex, int endIndex) {
        String label = EconomicChartHelper.formatLabel(maxValue,
                ResourceUtils.getString(R.string.short_selling_count));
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
        return EconomicChartHelper.formatVolume(0);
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
        // Every index in the span must hold an item, since getItem returns null outside the list.
        // Unlike the change-volume chart, every index is counted, whether visible or not.
        CrossData crossData = getItem(startIndex);
        minValue = 0;
        maxValue = crossData.shortSellingCount;
        for (int i=startIndex; i<=endIndex; i++) {
            crossData = getItem(i);
            maxValue = Math.max(maxValue, crossData.shortSellingCount);
        }
        // Example: a largest count of 400 with height 200 gives scale 0.5. If every count is 0,
        // delta is 0 and the scale keeps its previous value, which is 0 on first use.
        double delta = (maxValue - minValue);
        if (delta != 0) {
            scale = bounds.height() / delta;
        }
    }

    @Override
    public void draw(Canvas canvas, int offsetX, int startIndex, int endIndex, int candleWidth, int candleWidthIncrement, int currentIndex) {
        super.draw(canvas, offsetX, startIndex, endIndex, candleWidth, candleWidthIncrement, currentIndex);
        EconomicChartHelper.logDebug("SellingRatioTechChartVolume", "draw start");
        canvas.save();
        canvas.clipRect(bounds);
        CrossData crossData = null;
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
        EconomicChartHelper.logDebug("SellingRatioTechChartVolume", "draw end");
    }

    private void drawVolumeBar(Canvas canvas, CrossData crossData,
                               int x, int baseY, int zeroY, int candleWidth, double scale) {
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
        // height holds the bar's top y, not its length.
        long vol = crossData.shortSellingCount;
        int height = 0;
        // Example: baseY 300, count 200 and scale 0.5 give a top of 200. The min with baseY - 1
        // keeps any positive count at least one pixel tall.
        if (vol > 0) {
            height = (int) (vol * scale);
            height = Math.min(baseY - 1, baseY - height);
        } else {
            height = baseY - 1;
        }
        if (height == baseY) {
            height--;
        }
        paint.setColor(EconomicChartHelper.getBarColor());
        canvas.drawRect(x, height, x + candleWidth, baseY, paint);
    }
}
