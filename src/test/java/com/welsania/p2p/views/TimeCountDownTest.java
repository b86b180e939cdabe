/*
 * Checks TimeCountDown's "HH : MM : SS" text and that reset stops every count that was started,
 * including repeated starts. Counting runs off the main thread and posts text to the main looper,
 * so the test sleeps in real time and then idles that looper.
 */
package com.welsania.p2p.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimeCountDownTest {
    @Test
    public void formatsHoursMinutesSeconds() {
        TimeCountDown view = new TimeCountDown(RuntimeEnvironment.getApplication(), null);
        // 3725 s is 1 h, 2 min and 5 s, giving "01 : 02 : 05". 360000 s is 100 h, so the hours
        // field grows past two digits without wrapping.
        assertEquals("01 : 02 : 05", view.formatTime(3725));
        assertEquals("100 : 00 : 00", view.formatTime(360000));
    }

    @Test
    public void resetStopsEveryCountStarted() throws Exception {
        TimeCountDown view = new TimeCountDown(RuntimeEnvironment.getApplication(), null);
        // Two starts in a row must not leave a second count that reset cannot reach.
        view.startCountDown();
        view.startCountDown();
        Thread.sleep(200);
        view.reset();
        // The 1200 ms wait is longer than a one-second tick, so a count that survived would have
        // posted text. Idling the looper would then show it, where an empty text is expected.
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", view.getText().toString());
    }
}
