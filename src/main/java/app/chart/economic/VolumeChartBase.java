/*
 * Abstract bar-chart base that adds nothing to TechChartBase; its package-private constructor
 * hands every argument up unchanged, so only classes in this package can extend it.
 */
package app.chart.economic;

import android.graphics.Rect;

import com.yx.quote.domainmodel.model.Stock;

import java.util.List;

/**
 * The base of the bar charts under the economic chart: bars of one value per item.
 */
public abstract class VolumeChartBase extends TechChartBase {

    VolumeChartBase(Stock stock, List items, Rect bounds, Rect labelBounds, int textSize) {
        super(stock, items, bounds, labelBounds, textSize);
    }
}
