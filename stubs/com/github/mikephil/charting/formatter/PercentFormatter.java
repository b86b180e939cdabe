// Stand-in for MPAndroidChart v3 (com.github.mikephil.charting.formatter.PercentFormatter): writes a
// slice's value with one decimal, followed by "%" when the chart uses percent values.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;

import java.util.Locale;

public class PercentFormatter {
    private final PieChart pieChart;

    public PercentFormatter(PieChart pieChart) {
        this.pieChart = pieChart;
    }

    public String getPieLabel(float value, PieEntry pieEntry) {
        String text = String.format(Locale.ROOT, "%.1f", value);
        // Appends "%" with no space and no grouping, whereas MPAndroidChart writes " %".
        return pieChart != null && pieChart.isUsePercentValuesEnabled() ? text + "%" : text;
    }
}
