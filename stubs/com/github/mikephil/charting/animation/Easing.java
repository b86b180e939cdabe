// Stand-in for MPAndroidChart v3 (com.github.mikephil.charting.animation.Easing): only the name of
// the curve PenetrationFragment asks for. The stand-in PieChart has no animation engine, so no curve.
package com.github.mikephil.charting.animation;

public enum Easing {
    EaseInOutQuad
}
