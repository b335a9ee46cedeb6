// Stand-in for MPAndroidChart's percent formatter (not served here): the app hands one to its pie
// data, whose values the stand-in chart does not draw.
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

public class PercentFormatter {

    public PercentFormatter(DecimalFormat format) {
    }
}
