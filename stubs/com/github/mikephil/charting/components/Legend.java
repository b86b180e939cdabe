// Stand-in for MPAndroidChart v3 (com.github.mikephil.charting.components.Legend): PenetrationFragment
// only turns it off, and the stand-in PieChart draws no legend.
package com.github.mikephil.charting.components;

public class Legend {
    /**
     * Ignores the flag, whereas MPAndroidChart hides a disabled legend.
     */
    public void setEnabled(boolean enabled) {
    }
}
