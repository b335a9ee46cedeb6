/*
 * Draws two line series from the same items over one shared area, each against its own vertical
 * axis. updateRange scans the requested index span for the primary and secondary extremes, then
 * adjustRange snaps and widens both ranges and derives a pixel-per-unit scale for each. draw lets
 * the base class refresh the range and labels first, then plots both paths through the center of
 * each item slot and writes five evenly spaced values for each axis. secondValueToY and yToValue
 * convert with the minimums and scales left by the latest range update.
 */
package app.chart.economic;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.fentalor.stock.module.quote.view.economic.CrossData;
import com.fentalor.stock.module.quote.view.economic.EconomicChartHelper;
import com.yx.basic.utils.UIUtil;
import com.yx.quote.domainmodel.model.Stock;

import java.util.List;

/**
 * 双坐标轴折线图
 */
public class EconomicCandleChart extends TechChartBase {

    /**
     * Log tag taken from the runtime class, so a subclass logs under its own simple name.
     */
    protected final String tag = getClass().getSimpleName();
    private double secondScale; //第二个坐标轴上的缩放比例
    private double secondMin = 0, secondMax = 0;//第二个坐标轴上的最大值和最小值

    public EconomicCandleChart(Stock stock, List items, Rect bounds, Rect labelBounds, int textSize) {
        super(stock, items, bounds, labelBounds, textSize);
    }

    @Override
    protected ColoredLabel[] getLabels(int startIndex, int endIndex) {
        // An empty array makes the base drawLabels draw nothing for this chart.
        return new ColoredLabel[0];
    }

    /**
     * 调整两个坐标轴的数值范围和缩放比例
     */
    private void adjustRange() { //数字的分辨率
        // A minimum above 1 gets 2 decimals, otherwise 3; the second axis is later snapped with
        // this same count.
        this.decimals = minValue > 1 ? 2 : 3;
        // Snaps each end to decimals places by parsing the formatted string back into a double.
        this.maxValue = Double.valueOf(EconomicChartHelper.formatDecimal(this.decimals, maxValue));
        this.minValue = Double.valueOf(EconomicChartHelper.formatDecimal(this.decimals, minValue));
        // A flat positive series is widened by one unit of the last decimal, e.g. 5.00..5.00 with
        // 2 decimals becomes 4.99..5.01.
        if (Double.compare(maxValue, minValue) == 0 && minValue > 0 ) {
            this.minValue = minValue - Math.pow(10, -this.decimals);
            this.maxValue = maxValue + Math.pow(10, -this.decimals);
        }
        // Forces a span of about 0.04 by raising the top: 4.99..5.01 becomes 4.99..5.03, and a
        // flat series at 0 becomes 0..0.04, so the scale never divides by zero.
        if (this.maxValue - this.minValue < 0.04f) {
            this.maxValue = minValue + 0.04f;
        }
        //标准比例
        this.scale = ( this.bounds.height() / ( this.maxValue - this.minValue ));
        // The second axis is snapped with the primary decimals, not the fixed 3 used for its axis
        // labels.
        this.secondMax = Double.valueOf(EconomicChartHelper.formatDecimal(decimals, secondMax));
        this.secondMin = Double.valueOf(EconomicChartHelper.formatDecimal(decimals, secondMin));
        // Widened by 0.001 whatever decimals is. A flat series at 0 is widened too, so secondScale
        // stays finite.
        if (Double.compare(secondMax, secondMin) == 0) {
            this.secondMin = secondMin - Math.pow(10, -3);
            this.secondMax = secondMax + Math.pow(10, -3);
        }
        //第二坐标轴上的比例
        this.secondScale = (bounds.height() / (secondMax - secondMin));
    }
    @Override
    protected void updateRange(int startIndex, int endIndex) {
        super.updateRange(startIndex, endIndex);
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        // Every index from startIndex to endIndex must hold an item: getItem returns null outside
        // the list, and its fields are read here without a check.
        CrossData crossData = getItem(startIndex);
        // Both maxima start at 0, so they never fall below 0 even when every value is negative,
        // while the minima start from the first item's values.
        maxValue = 0;
        minValue = crossData.primaryValue;
        secondMax = 0;
        secondMin = crossData.secondaryValue;
        //根据起始结束区间计算最大最小（动态计算）
        for (int i=startIndex; i<=endIndex; i++) {
            crossData = getItem(i);
            maxValue = Math.max(maxValue, crossData.primaryValue);
            minValue = Math.min(minValue, crossData.primaryValue);

            secondMax = Math.max(secondMax, crossData.secondaryValue);
            secondMin = Math.min(secondMin, crossData.secondaryValue);
        }
        adjustRange(); //range auto adjusted
    }

  @Override
    public void draw(Canvas canvas, int offsetX, int startIndex, int endIndex, int candleWidth, int widthIncrement, int currentIndex) {
        // Runs first because the base may call updateRange here, and the mapping below reads the
        // refreshed ranges and scales.
        super.draw(canvas, offsetX, startIndex, endIndex, candleWidth, widthIncrement, currentIndex);
      EconomicChartHelper.logDebug(tag, "EconomicChartCandle draw start startIndex = " + startIndex + " endIndex = " + endIndex + " mMaxValue = " + maxValue + " mMinValue = " + minValue);
        canvas.save();
        canvas.clipRect(bounds);
        CrossData crossData = null;
        // k is the left edge of the current item slot and advances by candleWidth + widthIncrement
        // for every index, null items included, so later points keep their x.
        int k = bounds.left + offsetX;
        float y1 = 0;
        float y2 = 0;
        // baseX holds the bottom y of the area, the pixel where each axis minimum sits.
        int baseX = bounds.bottom;
        Path realtimePricePath = null;
        Path supportLinePath = null;
        int count = 0;
        for(int i=startIndex; i < endIndex+1; i++){
            count++;
            crossData = getItem(i);
            if(crossData != null){
                // Example: bottom 300, height 200 and range 4.99..5.03 give scale 5000, so value
                // 5.01 maps to 300 - 0.02 * 5000 = 200.
                y1 = (float) (baseX- (crossData.primaryValue-minValue)*scale);
                y2 = (float) (baseX- (crossData.secondaryValue-secondMin)*secondScale);
                float bx = k + candleWidth * 0.5f;
                // The first non-null item starts each path and later ones extend it, so a null
                // item is bridged by a straight segment.
                if(realtimePricePath == null){
                    realtimePricePath = new Path();
                    realtimePricePath.moveTo(bx,y1);
                }else{
                    realtimePricePath.lineTo(bx,y1);
                }
                if(supportLinePath == null){
                    supportLinePath = new Path();
                    supportLinePath.moveTo(bx,y2);
                }else{
                    supportLinePath.lineTo(bx,y2);
                }
            }
            k += candleWidth + widthIncrement;
        }
        // count counts indices, not points. With one index each path is a single point, so it is
        // extended flat to k, now the next slot's left edge, to give a visible segment.
        if(count==1 && crossData != null){
            float bx = k;
            y1 = baseX - (int) ((crossData.primaryValue-minValue)*scale);
            realtimePricePath.lineTo(bx,y1);
            y2 = baseX - (int) ((crossData.secondaryValue-secondMin)*secondScale);
            supportLinePath.lineTo(bx,y2);
        }
        if(realtimePricePath != null){
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(UIUtil.dip2px(1f));
            paint.setAntiAlias(true);
            paint.setColor(EconomicChartHelper.getPrimaryLineColor());
            canvas.drawPath(realtimePricePath, paint);
        }
        if(supportLinePath != null){
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(UIUtil.dip2px(1f));
            paint.setAntiAlias(true);
            paint.setColor(EconomicChartHelper.getSecondaryLineColor());
            canvas.drawPath(supportLinePath, paint);
        }
        //-------------------------------坐标轴数字开始-------------------------------------
        paint.setStyle(Paint.Style.FILL);
        // Reset because the base drawLabels left a different text size on the shared paint.
        paint.setTextSize(textSize);
        paint.setColor(EconomicChartHelper.getAxisTextColor());
        // 主坐标轴数字
        EconomicChartHelper.drawTextInRect(canvas, paint, EconomicChartHelper.formatDecimal(decimals, maxValue),
                bounds, 4);
        // Labels run max, 3/4, 1/2, 1/4 and min of the range; e.g. 0..4 gives 4, 3, 2, 1, 0,
        // matching equal pixel steps because the mapping is linear.
        double v = (maxValue * 3 + minValue) / 4;
        EconomicChartHelper.drawTextInRect(canvas, paint, EconomicChartHelper.formatDecimal(decimals, v),
                bounds, 260);
        double v1 = (maxValue + minValue) / 2;
        EconomicChartHelper.drawTextInRect(canvas, paint, EconomicChartHelper.formatDecimal(decimals, v1),
                bounds, 16);
        double v2 = (maxValue + minValue * 3) / 4;
        EconomicChartHelper.drawTextInRect(canvas, paint, EconomicChartHelper.formatDecimal(decimals, v2),
                bounds, 264);
        EconomicChartHelper.drawTextInRect(canvas, paint, EconomicChartHelper.formatDecimal(decimals, minValue),
                bounds, 8);

        // 第二坐标轴数字
        EconomicChartHelper.drawTextInRect(canvas, paint, EconomicChartHelper.formatDecimal(3, secondMax),
                bounds, 6);
        // The second axis repeats the five steps but always formats with 3 decimals.
        double sv = (secondMax * 3 + secondMin) / 4;
        EconomicChartHelper.drawTextInRect(canvas, paint, EconomicChartHelper.formatDecimal(3, sv),
                bounds, 262);
        double sv1 = (secondMax + secondMin) / 2;
        EconomicChartHelper.drawTextInRect(canvas, paint, EconomicChartHelper.formatDecimal(3, sv1),
                bounds, 18);
        double sv2 = (secondMax + secondMin * 3) / 4;
        EconomicChartHelper.drawTextInRect(canvas, paint, EconomicChartHelper.formatDecimal(3, sv2),
                bounds, 266);
        EconomicChartHelper.drawTextInRect(canvas, paint, EconomicChartHelper.formatDecimal(3, secondMin),
                bounds, 10);
      //-------------------------------坐标轴数字结束-------------------------------------
        canvas.restore();
      EconomicChartHelper.logDebug(tag, "EconomicChartCandle draw end");
    }

    /**
     * 第二坐标轴上的数字转换为绘图像素坐标
     */
    public float secondValueToY(double value) {
        // Same linear mapping as the primary axis, using secondMin and secondScale from the last
        // range update.
        return (float) (bounds.bottom - secondScale * (value - secondMin));
    }

    /**
     * 像素坐标转换为坐标轴上的数字
     */
    public final double yToValue(int y) {
        // Inverse of valueToY for the primary axis: with bottom 300, scale 5000 and minValue 4.99,
        // y 200 gives 100 / 5000 + 4.99 = 5.01.
        return ((bounds.bottom - y) / this.scale) + minValue;
    }
}
