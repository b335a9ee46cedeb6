// Stand-in for MPAndroidChart's chart description (not served here): the members the app sets; the
// stand-in chart draws no description.
package com.github.mikephil.charting.components;

public class Description {

    public void setEnabled(boolean enabled) {
    }

    public void setTextColor(int color) {
    }

    public void setTextSize(float size) {
    }

    public void setXOffset(float offset) {
    }
}
