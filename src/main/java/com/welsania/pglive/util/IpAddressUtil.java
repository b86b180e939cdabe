/*
 * Formats an IPv4 address held in an int, least significant byte first, as dotted text.
 */
package com.welsania.pglive.util;

/**
 * IPv4 addresses as WifiInfo gives them: an int with the first byte lowest.
 */
public class IpAddressUtil {
    /**
     * "" for 0 (no address), else the dotted form, e.g. 0x0100A8C0 → 192.168.0.1.
     */
    public static String intToIp(int ip) {
        // Zero means there is no address and gives an empty string rather than 0.0.0.0.
        if (ip == 0) {
            return "";
        }
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }
}
