package com.welsania.pglive.ap;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps security names to the numeric codes 1 to 10 that parseSecurity returns.
 */
public class WifiSecurity {
    public static Map<String, Integer> securityCodes;

    static {
        securityCodes = new HashMap<>();
        securityCodes.put("NONE", 1);
        securityCodes.put("WEP", 2);
        securityCodes.put("WPA_TKIP", 3);
        securityCodes.put("WPA_AES", 4);
        securityCodes.put("WPA2_TKIP", 5);
        securityCodes.put("WPA2_AES", 6);
        securityCodes.put("WPA_PSK_TKIP", 7);
        securityCodes.put("WPA_PSK_AES", 8);
        securityCodes.put("WPA2_PSK_TKIP", 9);
        securityCodes.put("WPA2_PSK_AES", 10);
    }

    /**
     * cap must be non-null. The checks match substrings and run in order, and the first match
     * wins. "WPA2" also contains "WPA", so the PSK checks come first and each WPA2 check before its
     * WPA one: "[WPA2-PSK-CCMP][ESS]" returns 10. A string containing neither "WEP" nor "WPA",
     * such as "[ESS]", returns NONE's code 1; "[WEP][ESS]" returns 2.
     */
    public static Integer parseSecurity(String cap) {
        Integer security = securityCodes.get("NONE");
        if (cap.contains("WEP")) {
            security = securityCodes.get("WEP");
        } else if (cap.contains("WPA2") && cap.contains("PSK") && cap.contains("TKIP")) {
            security = securityCodes.get("WPA2_PSK_TKIP");
        } else if (cap.contains("WPA") && cap.contains("PSK") && cap.contains("TKIP")) {
            security = securityCodes.get("WPA_PSK_TKIP");
        } else if (cap.contains("WPA2") && cap.contains("PSK") && cap.contains("CCMP")) {
            security = securityCodes.get("WPA2_PSK_AES");
        } else if (cap.contains("WPA") && cap.contains("PSK") && cap.contains("CCMP")) {
            security = securityCodes.get("WPA_PSK_AES");
        } else if (cap.contains("WPA2") && cap.contains("TKIP")) {
            security = securityCodes.get("WPA2_TKIP");
        } else if (cap.contains("WPA") && cap.contains("TKIP")) {
            security = securityCodes.get("WPA_TKIP");
        } else if (cap.contains("WPA2") && cap.contains("CCMP")) {
            security = securityCodes.get("WPA2_AES");
        } else if (cap.contains("WPA") && cap.contains("CCMP")) {
            security = securityCodes.get("WPA_AES");
        }
        return security;
    }
}
