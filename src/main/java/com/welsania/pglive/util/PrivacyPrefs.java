/*
 * Records and checks whether the user accepted the privacy terms, stored as a string flag under
 * the key privacy.
 */
package com.welsania.pglive.util;

import android.content.Context;

import com.common.lib.prefs.PreferenceHelper;

public class PrivacyPrefs extends PreferenceHelper {
    public void setPrivacyAccepted(Context context) {
        putString(context, "privacy", "1");
    }

    public boolean isPrivacyAccepted(Context context) {
        String v = getString(context, "privacy", "0");
        // Only the exact value 1 counts; the default 0 or any other text means not accepted.
        return v.equals("1");
    }
}
