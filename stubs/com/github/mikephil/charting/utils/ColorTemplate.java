// Stand-in for MPAndroidChart v3 (com.github.mikephil.charting.utils.ColorTemplate): the one
// palette PenetrationFragment uses, plain colours that tell the slices apart.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {
    /**
     * These colours differ from MPAndroidChart's COLORFUL_COLORS palette.
     */
    public static final int[] COLORFUL_COLORS = {
            Color.rgb(31, 90, 160), Color.rgb(220, 110, 20), Color.rgb(40, 140, 70),
            Color.rgb(190, 40, 50), Color.rgb(110, 60, 150)
    };
}
