/*
 * Shared base for the economic chart layers: it holds the item list, the area, the paint, the
 * current index span and value range, and maps values to pixels with one linear scale. draw
 * records the scroll offset and slot sizes. It calls the subclass updateRange only on the first
 * draw or when the requested span differs from the stored one, then draws the subclass labels in
 * the label area. Subclasses must store startIndex and endIndex in updateRange, since the base
 * compares them but never writes them.
 */
package app.chart.economic;

import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;

import com.fentalor.stock.module.quote.view.economic.CrossData;
import com.fentalor.stock.module.quote.view.economic.EconomicChartHelper;
import com.fentalor.stock.module.quote.view.kline_chart.ChartTextHelper;
import com.yx.basic.utils.UIUtil;
import com.yx.quote.domainmodel.model.Stock;

import java.util.List;

/**
 * 所有技术指标图表的基类
 */
public abstract class TechChartBase {

    /**
     * 带颜色的文字标签
     */
    public static class ColoredLabel {
        final int color;
        final String text;

        protected ColoredLabel(String text, int color) {
            this.color = color;
            this.text = text;
        }
    }

    // 要显示的数据
    private List items;
    protected Paint paint;
    // 所占区域
    Rect bounds;
    // 关联的股票
    protected Stock stock;

    // 文字大小
    protected int textSize;
    /**
     * Used as the gap between consecutive labels.
     */
    private int halfTextSize;
    // 当前显示区域的开始结束index
    protected int startIndex = -1, endIndex = -1;
    // 当前区域的最大最小值
    double minValue = 0, maxValue = 0;
    // 数值显示的小数点后位数
    int decimals = 2;
    final int labelDigits = 3;


    // 标签区域
    private Rect labelBounds;

    private int itemWidth;
    private int itemSpacing;
    private int offsetX;
    /**
     * Set only by the constructor, so the first draw always computes the range; it is cleared
     * after each update.
     */
    private volatile boolean needsRefresh;
    /**
     * Corner rounding of 2 dip, built once for subclasses to put on the shared paint.
     */
    CornerPathEffect cornerEffect;

    /**
     * @param bounds
     *            尺寸大小
     */
    TechChartBase(Stock stock, List items, Rect bounds, Rect labelBounds, int textSize) {
        //init
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        //set
        this.items = items;
        this.setStock(stock);
        this.setBounds(bounds);
        this.initTextPaint(textSize);
        this.cornerEffect = new CornerPathEffect(EconomicChartHelper.dipToPx(2));
        this.labelBounds = labelBounds;
        this.needsRefresh = true;
    }

    //设置文字大小和字体
    private void initTextPaint(int textSize) {
        // The given size stays in textSize for subclasses; drawLabels later replaces the paint's
        // size with 10 sp.
        this.textSize = textSize;
        this.halfTextSize = textSize / 2;
        paint.setTextSize(textSize);
        paint.setTypeface(EconomicChartHelper.getTypeface());
    }

    private void setBounds(Rect bounds) {
        this.bounds = bounds;
    }

    /**
     * 在标签区域内依次绘制标签
     */
    private void drawLabels(Canvas canvas, int candleWidth ,int endIndex ) {
        canvas.save();
        canvas.clipRect(labelBounds);
        // The first argument is the item width passed in from draw, and the second is the index
        // draw chose.
        ColoredLabel[] labels = getLabels(candleWidth, endIndex);
        if (labels != null && labels.length > 0) {
            int x = labelBounds.left;
            int y = labelBounds.centerY();
            int textSize = UIUtil.sp2px(10);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(1.2f);
            paint.setPathEffect(null);
            paint.setTextSize(textSize);
            for (ColoredLabel label : labels) {
                // Null entries are skipped; each label starts after the previous one's text width
                // plus halfTextSize.
                if (label == null) continue;
                paint.setColor(label.color);
                ChartTextHelper.drawText(canvas, paint, label.text, x, y, 16);
                x += ChartTextHelper.getTextWidth(label.text, paint) + halfTextSize;
            }
        }
        canvas.restore();
    }
    boolean isVisible(int index) { //data visible
        // Relies on offsetX, itemWidth and itemSpacing set by draw. Example: bounds.left 0,
        // offsetX -5, width 8, spacing 2 and stored startIndex 10: index 10 starts at -5 and is
        // visible because its right edge is at 3, and index 20 starts at 95.
        int left = bounds.left + offsetX + (index - startIndex) * (itemWidth + itemSpacing);
        return left <= bounds.right && (left + itemWidth) >= bounds.left ;
    }
    protected abstract ColoredLabel[] getLabels(int itemWidth, int endIndex) ;
    /**
     * 数值转换为绘图像素坐标
     */
    public float valueToY(double value) {
        // Example: bottom 300, minValue 10 and scale 10 map value 15 to 250.
        return (float) (bounds.bottom - scale * (value - minValue));
    }
    public String getMaxLabel() {
        return EconomicChartHelper.formatDecimal(decimals, maxValue);
    }
    public String getMinLabel() {
        return EconomicChartHelper.formatDecimal(decimals, minValue);
    }
    public String getMidLabel() {
        return EconomicChartHelper.formatDecimal(decimals, (minValue + maxValue) / 2.0);
    }


    CrossData getItem(int i) {
        // Returns null for a null list or an index outside it; items must be CrossData, as the
        // cast requires.
        if (items != null && i >= 0 && i < items.size()) {
            return (CrossData) items.get(i);
        }
        return null;
    }
    protected void updateRange(int startIndex, int endIndex) {
    }

    public void draw(Canvas canvas, int offsetX, int startIndex, int endIndex, int itemWidth, int itemSpacing, int currentIndex) {
        this.offsetX = offsetX;
        this.itemWidth = itemWidth;
        this.itemSpacing = itemSpacing;
        if (needsRefresh //
                || this.startIndex != startIndex //
                || this.endIndex != endIndex) {
            updateRange(startIndex, endIndex);
            needsRefresh = false;
        }
        // Labels get the current index when it is 0 or more, otherwise the end of the span.
        drawLabels(canvas, itemWidth, currentIndex>=0? currentIndex : endIndex);
    }

    public void setStock(Stock stock) {
        this.stock = stock;
    }


    /**
     * 标准缩放比例
     */
    double scale;
}
