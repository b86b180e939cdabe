/*
 * Robolectric test of SD card playback from listing to player. A LiveManager for the camera is
 * created, connected and brought online before PlayBackActivity starts, so its
 * SdCardPlaybackFragment can list the card. The test then narrows the list with a time range, taps
 * the remaining row, and follows the intent into the player activity. When the player closes it
 * leaves a sticky EventBus event, which the test checks and removes. tearDown releases the
 * LiveManager singleton so the next test starts with a new one.
 */
package com.welsania.p2p;

import static com.welsania.Await.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsania.p2p.live.LiveManager;
import com.welsania.p2p.model.MessageEventP2P;
import com.welsania.pglive.PlayBackActivity;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import p2p.sdk.core.client.P2PClient;

@RunWith(RobolectricTestRunner.class)
public class SdCardPlaybackTest {

    @After
    public void tearDown() {
        // getInstance can return null if a test failed before creating the manager.
        if (LiveManager.getInstance() != null) {
            LiveManager.getInstance().release();
        }
    }

    @Test
    public void listsRecordingsFiltersByDateAndPlaysOneUntilExit() throws Exception {
        // Two names use the two formats the manager parses and "bad.mp4" is dropped, so the list
        // settles at 2.
        P2PClient.addCamera("CAM-SD", true, "20260105-083000@ch0.mp4", "2026-01-07_21-15-05_0_1.mp4", "bad.mp4");
        // Connected and online before the activity starts, so the fragment finds an online client.
        LiveManager client = LiveManager.getOrCreateInstance(RuntimeEnvironment.getApplication(), "CAM-SD");
        client.connect("CAM-SD");
        await(client::isOnline);

        PlayBackActivity activity = Robolectric.buildActivity(PlayBackActivity.class,
                new Intent().putExtra("deviceId", "CAM-SD")).setup().get();
        SdCardPlaybackFragment fragment = (SdCardPlaybackFragment) activity.getSupportFragmentManager().getFragments().get(0);
        RecyclerView list = fragment.getRecyclerView();
        // Waits for the asynchronous list request to fill the adapter.
        await(() -> fragment.getListAdapter().getItemCount() == 2);

        // search: only the recording of the 7th lies inside the range
        Calendar start = Calendar.getInstance();
        // set does not clear MILLISECOND, so the bounds keep the current milliseconds. That has no
        // effect here, since neither recording is near a bound.
        start.set(2026, Calendar.JANUARY, 6, 0, 0, 0);
        Calendar end = Calendar.getInstance();
        end.set(2026, Calendar.JANUARY, 8, 0, 0, 0);
        fragment.search(start, end);
        // search filters at once, so the count is checked without waiting.
        assertEquals(1, fragment.getListAdapter().getItemCount());
        list.measure(0, 0);
        // A layout pass is needed before the first row exists as a child view.
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(0);
        assertEquals("2026-01-07_21-15-05_0_1.mp4", ((TextView) row.findViewById(R.id.title)).getText().toString());

        // a tap opens the player with id, fileName and date
        row.performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayBackSDCardVideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("CAM-SD", play.getStringExtra("id"));
        assertEquals("2026-01-07_21-15-05_0_1.mp4", play.getStringExtra("fileName"));

        // the player: the spinner shown on start goes once the camera's video starts; leaving
        // posts the exit event for the live view
        ActivityController<PlayBackSDCardVideoPlayerActivity> player =
                Robolectric.buildActivity(PlayBackSDCardVideoPlayerActivity.class, play).setup();
        // This is checked right after setup with no wait, so by then the camera's video start has
        // already hidden the spinner.
        assertEquals(View.GONE, player.get().findViewById(R.id.progress_bar).getVisibility());
        player.pause().stop().destroy();
        // removeStickyEvent returns the event and clears it, so it cannot reach later tests in the
        // same process.
        assertEquals("exit_back_video", EventBus.getDefault().removeStickyEvent(MessageEventP2P.class).cmd);
    }
}
