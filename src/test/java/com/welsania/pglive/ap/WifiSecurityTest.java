package com.welsania.pglive.ap;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WifiSecurityTest {
    @Test
    public void firstMatchingCheckWins() {
        assertEquals(Integer.valueOf(1), WifiSecurity.parseSecurity("[ESS]"));
        assertEquals(Integer.valueOf(2), WifiSecurity.parseSecurity("[WEP][WPA-PSK-TKIP]"));
        assertEquals(Integer.valueOf(3), WifiSecurity.parseSecurity("[WPA2-PSK-TKIP][ESS]"));
        // "WPA2" also contains "WPA", so the WPA checks come first
        assertEquals(Integer.valueOf(4), WifiSecurity.parseSecurity("[WPA2-PSK-CCMP][ESS]"));
    }
}
