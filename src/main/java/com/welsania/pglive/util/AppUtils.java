/*
 * Reports the installed app version and a fixed P2P version string.
 */
package com.welsania.pglive.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppUtils {
    public static String getVersionName(Context context) {
        // This fallback is returned when the package lookup throws.
        String ver = "0.0.0.0";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            // Joins the version name and code; for example, name 1.2 and code 7 give 1.2.7.
            ver = info.versionName + "." + info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ver;
    }

    public static String getP2pVersion() {
        return "2.0.6.47";
    }
}
