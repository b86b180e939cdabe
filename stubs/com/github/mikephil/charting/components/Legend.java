// Stand-in for MPAndroidChart v3 (com.github.mikephil.charting.components.Legend): on or off only.
package com.github.mikephil.charting.components;

public class Legend {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
