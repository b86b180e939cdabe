/*
 * Pins the codes that WifiSecurity.parseSecurity returns for scan capability strings, including
 * that a WPA2 entry is not taken for plain WPA.
 */
package com.welsania.pglive.ap;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WifiSecurityTest {
    @Test
    public void firstMatchingCheckWins() {
        assertEquals(Integer.valueOf(1), WifiSecurity.parseSecurity("[ESS]"));
        assertEquals(Integer.valueOf(2), WifiSecurity.parseSecurity("[WEP][WPA-PSK-TKIP]"));
        // "WPA2" also contains "WPA": the PSK and WPA2 checks come first
        assertEquals(Integer.valueOf(9), WifiSecurity.parseSecurity("[WPA2-PSK-TKIP][ESS]"));
        assertEquals(Integer.valueOf(10), WifiSecurity.parseSecurity("[WPA2-PSK-CCMP][ESS]"));
        assertEquals(Integer.valueOf(7), WifiSecurity.parseSecurity("[WPA-PSK-TKIP][ESS]"));
        // EAP strings map to codes other than the PSK ones, for WPA2 and for WPA alike.
        assertEquals(Integer.valueOf(6), WifiSecurity.parseSecurity("[WPA2-EAP-CCMP][ESS]"));
        assertEquals(Integer.valueOf(3), WifiSecurity.parseSecurity("[WPA-EAP-TKIP][ESS]"));
    }
}
