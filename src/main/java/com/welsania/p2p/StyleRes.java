/*
 * Three style ids for dialogs and popups, copied from R.style into a holder that is never
 * instantiated.
 */
package com.welsania.p2p;

/**
 * Style ids (dialog and popup styles and animations) of the p2p files (R.style).
 */
public final class StyleRes {
    public static final int dialogAnimStyle = R.style.dialogAnimStyle;
    public static final int dialogStyle = R.style.dialogStyle;
    public static final int popup_animation = R.style.popup_animation;

    private StyleRes() {
    }
}
