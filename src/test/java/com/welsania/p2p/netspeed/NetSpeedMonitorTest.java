/*
 * Checks that NetSpeedMonitor hands speed strings to its listener through the main looper and that
 * stopSpeedTimer cuts off delivery. The test thread sleeps so the timer thread can run, then idles
 * the Robolectric main looper to deliver whatever was posted.
 */
package com.welsania.p2p.netspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetSpeedMonitorTest {
    @Test
    public void samplesReachTheListenerUntilStopped() throws Exception {
        List<String> speeds = new ArrayList<>();
        NetSpeedMonitor monitor = new NetSpeedMonitor(RuntimeEnvironment.getApplication(), speeds::add);
        // The 60000 ms period keeps the wait loop to the single immediate sample; a second tick
        // would break the size check of 1.
        monitor.startSpeedTimer(60000);
        // the first sample is taken at once on the timer thread and posted to this looper
        for (int i = 0; i < 100 && speeds.isEmpty(); i++) {
            // There are at most 100 rounds of 20 ms, about two seconds, and each round idles the
            // looper so the posted sample can reach the list.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, speeds.size());
        // A sample reads as an integer, possibly negative, followed by "K/s".
        assertTrue(speeds.get(0), speeds.get(0).matches("-?\\d+K/s"));

        monitor.stopSpeedTimer();
        // A 10 ms period over the 100 ms sleep posts several samples, and stopping before the
        // looper is idled must discard all of them.
        monitor.startSpeedTimer(10);
        Thread.sleep(100);
        monitor.stopSpeedTimer();
        // samples already queued are dropped
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, speeds.size());
    }
}
