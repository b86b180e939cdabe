/*
 * Thin static wrapper over android.util.Log that gates verbose and debug output on one shared
 * flag, while info, warn and error always log. isDebuggable reads the manifest debuggable flag so
 * startup code can set that flag from it. Both log overloads are aliases for debug.
 */
package com.welsania.p2p.support;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * App-wide logging over android.util.Log. debug and verbose lines are written only when
 * debugMode is on (App sets it from the debuggable flag); info, warn and error always are.
 */
public final class Logger {
    private static final String DEFAULT_TAG = "Logger";

    //是否是调试模式
    public static boolean debugMode = false;

    private Logger() {
    }

    public static boolean isDebuggable(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        // A null ApplicationInfo counts as not debuggable.
        return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void verbose(String tag, String msg) {
        if (debugMode) {
            // String.valueOf turns a null message into the text "null" instead of passing null to
            // Log.
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg) {
        if (debugMode) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void info(String msg) {
        info(DEFAULT_TAG, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /** Debug line under the default tag. */
    public static void log(String msg) {
        // Goes through debug, so nothing is written while debugMode is false.
        debug(DEFAULT_TAG, msg);
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }
}
