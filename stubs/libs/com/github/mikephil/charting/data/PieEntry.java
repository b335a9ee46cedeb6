// Stand-in for MPAndroidChart's pie entry (not served here): a slice's value; the stand-in chart
// draws no labels.
package com.github.mikephil.charting.data;

public class PieEntry {
    private final float value;

    public PieEntry(float value, String label) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }
}
