/*
 * Checks that the local-cache playback activity downloads an event's video once, plays the
 * downloaded file, and later plays that same file with the server stopped. A RestServer on a free
 * port holds one user, a bound device and one event. The event is fetched through ApiClient, so
 * the JSON put in the intent has the same shape as the list data. Each activity is opened through
 * open, which stores the token first. The test polls the waiting dialog until it closes, then asks
 * the VideoView shadow which path was handed to the player.
 */
package com.welsania.pglive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.VideoView;

import com.welsania.pglive.api.response.XMessageEvent;
import com.welsania.pglive.network.ApiClient;
import com.welsania.pglive.util.JsonUtils;

import common.storage.local.prefs.TokenStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Date;

import standin.server.RestServer;

@RunWith(RobolectricTestRunner.class)
public class PlayBackCloudPlayerLocalCacheActivityTest {

    /**
     * The token is saved before the activity is built because the activity reads it during setup.
     * ShadowDialog.reset clears dialogs left by an earlier open, so getLatestDialog then refers
     * only to this activity's dialog, or is null if it shows none.
     */
    private static PlayBackCloudPlayerLocalCacheActivity open(XMessageEvent event, String token) {
        TokenStore.getInstance().saveToken(RuntimeEnvironment.getApplication(), token);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayBackCloudPlayerLocalCacheActivity.class)
                .putExtra("json", JsonUtils.toJson(event));
        ShadowDialog.reset();
        return Robolectric.buildActivity(PlayBackCloudPlayerLocalCacheActivity.class, intent).setup().get();
    }

    /**
     * Gives null when no path was ever set on the VideoView, which is how "nothing plays" is
     * detected below.
     */
    private static String playing(PlayBackCloudPlayerLocalCacheActivity activity) {
        return shadowOf((VideoView) activity.findViewById(R.id.videoView)).getVideoPath();
    }

    /**
     * Polls at most 250 rounds of 20 ms, about 5 s. Each round idles the main looper so callbacks
     * posted by the download thread can run. It returns quietly on timeout and leaves the failure
     * to the assertions.
     */
    private static void waitFor(Dialog waiting) throws InterruptedException {
        for (int i = 0; i < 250 && waiting.isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void downloadsThenPlaysAndReusesTheCachedFile() throws Exception {
        RestServer server = new RestServer(0).start();
        ApiClient.setBaseUrl(server.getBaseUrl());
        String token = server.addUser("13800000001", "户主");
        server.markBound("SN00012345", token);
        server.addEvent("SN00012345", "移动侦测", "画面有变化", true, new Date());
        XMessageEvent event = ApiClient.getInstance().getMessageEvents(token, 0, 10).execute().body().getData().get(0);

        // refused by the server (no token): the waiting dialog closes, nothing plays
        PlayBackCloudPlayerLocalCacheActivity refused = open(event, "");
        // With an empty token the download is refused. The dialog must still close, the player
        // gets no path, and the activity stays open.
        waitFor(ShadowDialog.getLatestDialog());
        assertNull(playing(refused));
        assertFalse(refused.isFinishing());

        PlayBackCloudPlayerLocalCacheActivity first = open(event, token);
        // the waiting dialog was shown while downloading
        waitFor(ShadowDialog.getLatestDialog());
        File cached = new File(playing(first));
        // The cached file is named after the event id, for example "<id>.mp4", so a second open
        // for the same event finds it.
        assertEquals(event.getId() + ".mp4", cached.getName());
        // 64 × 1024 + 24 = 65,560 bytes is the expected length of the downloaded body. Matching it
        // shows the whole response was written, not just part of it.
        assertEquals(64 * 1024 + 24, cached.length());
        first.finish();

        // the cached copy plays at once, without the server
        server.stop();
        // The server is stopped, so any network request would fail. Getting the same path back
        // therefore comes from the file on disk.
        PlayBackCloudPlayerLocalCacheActivity again = open(event, token);
        assertEquals(cached.getPath(), playing(again));
        // Null because open reset the dialogs and the cached path never shows a waiting dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
