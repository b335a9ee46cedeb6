// Stand-in for MPAndroidChart's chart legend (not served here): the members the app sets.
package com.github.mikephil.charting.components;

public class Legend {
    public enum VerticalAlignment { TOP, CENTER, BOTTOM }

    public enum HorizontalAlignment { LEFT, CENTER, RIGHT }

    public enum Orientation { HORIZONTAL, VERTICAL }

    private boolean enabled = true;
    private VerticalAlignment verticalAlignment;
    private HorizontalAlignment horizontalAlignment;
    private Orientation orientation;
    private boolean drawInside;

    public void setVerticalAlignment(VerticalAlignment alignment) {
        verticalAlignment = alignment;
    }

    public void setHorizontalAlignment(HorizontalAlignment alignment) {
        horizontalAlignment = alignment;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public void setDrawInside(boolean drawInside) {
        this.drawInside = drawInside;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
