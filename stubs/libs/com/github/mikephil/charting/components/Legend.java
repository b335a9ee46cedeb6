// Stand-in for MPAndroidChart's chart legend (not served here): the members the app sets; the
// stand-in chart draws no legend.
package com.github.mikephil.charting.components;

public class Legend {
    public enum VerticalAlignment { TOP }

    public enum HorizontalAlignment { RIGHT }

    public enum Orientation { HORIZONTAL }

    public void setVerticalAlignment(VerticalAlignment alignment) {
    }

    public void setHorizontalAlignment(HorizontalAlignment alignment) {
    }

    public void setOrientation(Orientation orientation) {
    }

    public void setDrawInside(boolean drawInside) {
    }

    public void setEnabled(boolean enabled) {
    }
}
