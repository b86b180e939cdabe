// Stand-in for MPAndroidChart v3 (com.github.mikephil.charting.data.PieData): one data set and
// how its values are written.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.PercentFormatter;

public class PieData {
    private final PieDataSet dataSet;
    private boolean drawValues = true;
    private PercentFormatter valueFormatter;
    private float valueTextSize = 12f;
    private int valueTextColor = Color.BLACK;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    public void setDrawValues(boolean enabled) {
        this.drawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    /**
     * Takes only PercentFormatter here, whereas MPAndroidChart accepts any value formatter.
     */
    public void setValueFormatter(PercentFormatter f) {
        this.valueFormatter = f;
    }

    public PercentFormatter getValueFormatter() {
        return valueFormatter;
    }

    /** Text size in dp. */
    public void setValueTextSize(float size) {
        this.valueTextSize = size;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setValueTextColor(int color) {
        this.valueTextColor = color;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }
}
