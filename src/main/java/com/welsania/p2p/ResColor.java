/*
 * Two colour resource ids, for online and offline status, in a holder that is never instantiated.
 */
package com.welsania.p2p;

/**
 * Colours that the p2p files use (R.color).
 */
public final class ResColor {
    public static final int status_offline = R.color.status_offline;
    public static final int status_online = R.color.status_online;

    private ResColor() {
    }
}
