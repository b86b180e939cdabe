/*
 * Runs OnlineChecker against the P2PClient camera registry and records each device's last reported
 * state through its overridable callbacks. addCamera registers a camera as reachable or not.
 * postEvent pushes an SDK event that the checker receives on the main looper. The checks per
 * device run until isAllTasksFinished, and a login event afterwards overwrites the state of every
 * listed device.
 */
package com.welsania.p2p.online;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welsania.p2p.model.P2PDevices;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import p2p.sdk.core.client.P2PClient;

@RunWith(RobolectricTestRunner.class)
public class OnlineCheckerTest {

    @Test
    public void reportsOnlineAndOfflinePerDeviceAndLoginErrorsForAll() throws Exception {
        // Three cases: CHK-ON is registered as online, CHK-OFF as offline, and CHK-NONE is never
        // registered.
        P2PClient.addCamera("CHK-ON", true);
        P2PClient.addCamera("CHK-OFF", false);
        Map<String, String> states = new ConcurrentHashMap<>();
        OnlineChecker checker = new OnlineChecker(RuntimeEnvironment.getApplication()) {
            @Override
            public void onOnline(String deviceId) {
                states.put(deviceId, "online");
            }

            @Override
            public void onOffline(String deviceId) {
                states.put(deviceId, "offline");
            }

            @Override
            public void onLoginError(String deviceId) {
                states.put(deviceId, "login");
            }
        };
        // Devices may carry a display name or none; the name plays no part in the result.
        checker.startCheck(Arrays.asList(new P2PDevices("CHK-ON", "客厅"), new P2PDevices("CHK-OFF", "门口"),
                new P2PDevices("CHK-NONE")));
        // The loop waits up to 250 rounds of 10 ms real time plus 10 ms of looper time, ending
        // early once all three states are in and every task has finished.
        for (int i = 0; i < 250 && (states.size() < 3 || !checker.isAllTasksFinished()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertEquals("online", states.get("CHK-ON"));
        assertEquals("offline", states.get("CHK-OFF"));
        // An id the client does not know is reported the same way as a camera that is offline.
        assertEquals("offline", states.get("CHK-NONE"));

        // a refused login marks every listed device
        P2PClient.postEvent("Login", "1", "");
        // The event is delivered through the main looper, so it must be idled before the states
        // change.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("login", states.get("CHK-ON"));
        assertEquals("login", states.get("CHK-NONE"));
        checker.release();
    }
}
