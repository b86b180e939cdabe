/*
 * Checks under Robolectric that ActivityTracker forgets destroyed activities, and that its
 * uncaughtException finishes each activity it still tracks before handing the same throwable to
 * the handler passed to its constructor.
 */
package com.welsania.pglive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActivityTrackerTest {
    @Test
    public void crashFinishesLiveActivitiesThenHandsOn() {
        List<Throwable> handedOn = new ArrayList<>();
        // The handler lambda only records what it receives, so the final assertSame can check that
        // the crash was passed on unchanged.
        ActivityTracker tracker = new ActivityTracker(RuntimeEnvironment.getApplication(),
                (t, e) -> handedOn.add(e));
        ActivityController<Activity> gone = Robolectric.buildActivity(Activity.class).create();
        Activity live = Robolectric.buildActivity(Activity.class).create().get();
        // This activity is destroyed before the crash, so the tracker keeps only live and must
        // leave this one unfinished.
        gone.destroy();
        assertEquals(1, tracker.activities.size());

        RuntimeException crash = new RuntimeException("boom");
        tracker.uncaughtException(Thread.currentThread(), crash);
        assertTrue(live.isFinishing());
        assertFalse(gone.get().isFinishing());
        assertSame(crash, handedOn.get(0));
    }
}
