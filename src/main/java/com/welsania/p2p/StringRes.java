/*
 * Holds a single string resource id, prefix, in a class that is never instantiated.
 */
package com.welsania.p2p;

/**
 * Strings that the p2p files read (R.string).
 */
public final class StringRes {
    public static final int prefix = R.string.prefix;

    private StringRes() {
    }
}
