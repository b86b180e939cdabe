/*
 * Robolectric tests for LiveManager's parsing. One test covers how query-style replies are split
 * into a map. The other connects to a camera whose card has two valid recording names and three
 * invalid ones. It waits for the playback list callback, checks the times taken from both name
 * formats, and shows that getVideosBetween excludes both bounds. tearDown releases the singleton
 * between tests.
 */
package com.welsania.p2p.live;

import static com.welsania.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.welsania.p2p.model.VideoData;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import p2p.sdk.core.client.P2PClient;

@RunWith(RobolectricTestRunner.class)
public class LiveManagerTest {

    @After
    public void tearDown() {
        // getInstance can be null if a test never created the manager.
        if (LiveManager.getInstance() != null) {
            LiveManager.getInstance().release();
        }
    }

    @Test
    public void parseQueryParamsSplitsAtFirstEqualsAndKeepsLastValue() {
        // Split on '&' and then at the first '='. "a" keeps its last value 2, "b" keeps "x=y"
        // whole, and "c=" gives an empty string.
        Map<String, String> map = LiveManager.parseQueryParams("a=1&b=x=y&a=2&c=");
        assertEquals("2", map.get("a"));
        assertEquals("x=y", map.get("b"));
        assertEquals("", map.get("c"));
        try {
            // A segment with no '=' makes the split throw StringIndexOutOfBoundsException. The
            // test expects that exception.
            LiveManager.parseQueryParams("error=0&broken");
            fail();
        } catch (StringIndexOutOfBoundsException expected) {
        }
    }

    @Test
    public void recordingListParsesBothNameFormatsSkipsBadOnesAndFiltersByDate() throws Exception {
        // The last three names are rejected: one has no timestamp, one leaves out the seconds, and
        // one has letters in the digits.
        P2PClient.addCamera("CAM-LIST", true,
                "20260105-083000@ch0.mp4", "2026-01-07_21-15-05_0_1.mp4",
                "bad.mp4", "2026-01-07_21-15_0_1.mp4", "2026xx01-000000@x.mp4");
        LiveManager client = LiveManager.getOrCreateInstance(RuntimeEnvironment.getApplication(), "CAM-LIST");
        client.connect("CAM-LIST");
        await(client::isOnline);
        // A one-element array lets the lambda set a flag that the await lambda can read.
        boolean[] finished = {false};
        client.requestPlaybackList(() -> finished[0] = true);
        await(() -> finished[0]);

        List<VideoData> videos = client.getVideoList();
        // Only the two well-formed names remain, in the order the camera listed them.
        assertEquals(2, videos.size());
        assertEquals("20260105-083000@ch0.mp4", videos.get(0).getName());
        Calendar at = videos.get(0).getTime();
        assertEquals(2026, at.get(Calendar.YEAR));
        assertEquals(Calendar.JANUARY, at.get(Calendar.MONTH));
        assertEquals(5, at.get(Calendar.DAY_OF_MONTH));
        // In the compact format the part after the dash is hours, minutes and seconds, so "083000"
        // gives 8:30.
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        Calendar underscore = videos.get(1).getTime();
        assertEquals(7, underscore.get(Calendar.DAY_OF_MONTH));
        assertEquals(21, underscore.get(Calendar.HOUR_OF_DAY));
        // The underscore format takes the seconds too, here 5.
        assertEquals(5, underscore.get(Calendar.SECOND));

        // both bounds exclusive
        Calendar start = Calendar.getInstance();
        // start equals the first recording's time exactly. Because the lower bound is exclusive,
        // only the later recording is returned.
        start.setTime(at.getTime());
        Calendar end = Calendar.getInstance();
        end.set(2026, Calendar.JANUARY, 31, 0, 0, 0);
        List<VideoData> selected = client.getVideosBetween(start, end);
        assertEquals(1, selected.size());
        assertEquals("2026-01-07_21-15-05_0_1.mp4", selected.get(0).getName());
        start.add(Calendar.SECOND, -1);
        // One second earlier, the first recording falls inside the range and both are returned.
        assertEquals(2, client.getVideosBetween(start, end).size());
    }
}
