// Stand-in for MPAndroidChart v3 (com.github.mikephil.charting.components.Description): the text
// drawn in the chart's bottom-right corner, size in dp.
package com.github.mikephil.charting.components;

public class Description {
    /**
     * Starts empty, unlike MPAndroidChart, whose default text is "Description Label".
     */
    private String text = "";
    private float textSize = 12f;

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setTextSize(float size) {
        this.textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }
}
