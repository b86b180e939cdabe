/*
 * Gathers two dimension resource ids under one holder for the p2p code; the holder is never
 * instantiated.
 */
package com.welsania.p2p;

/**
 * Dimensions that the p2p files read (R.dimen).
 */
public final class DimenRes {
    public static final int itemSpacing = R.dimen.itemSpacing;
    public static final int navigation_bar_height = R.dimen.navigation_bar_height;

    private DimenRes() {
    }
}
