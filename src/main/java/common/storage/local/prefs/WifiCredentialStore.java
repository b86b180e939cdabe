/*
 * Saves and looks up a WiFi password in preferences, under the key wifi_pwd_ followed by the SSID.
 */
package common.storage.local.prefs;

import android.content.Context;

import com.common.lib.prefs.PreferenceHelper;

/**
 * 记住每个WiFi的密码, keyed by SSID.
 */
public class WifiCredentialStore extends PreferenceHelper {
    private static final String KEY_PREFIX = "wifi_pwd_";

    public String getPassword(Context context, String ssid) {
        // Returns "" for an SSID never saved; a null ssid becomes the key wifi_pwd_null through
        // string concatenation.
        return getString(context, KEY_PREFIX + ssid, "");
    }

    public void savePassword(Context context, String ssid, String pwd) {
        putString(context, KEY_PREFIX + ssid, pwd);
    }
}
