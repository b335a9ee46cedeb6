// Stand-in for MPAndroidChart's chart description (not served here): the members the app sets.
package com.github.mikephil.charting.components;

public class Description {
    private boolean enabled = true;
    private int textColor;
    private float textSize;
    private float xOffset;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public void setXOffset(float offset) {
        xOffset = offset;
    }
}
