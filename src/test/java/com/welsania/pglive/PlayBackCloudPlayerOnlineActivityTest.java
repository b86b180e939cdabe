/*
 * Checks that the online playback activity streams an event's media URL with the stored token in
 * the Authorization header. It shows a preview image and a waiting dialog until the video is
 * prepared, then closes with a toast on a playback error. The server, user, device and event are
 * set up through ApiClient as in the cache test, and the token is saved before the activity is
 * built. The URI and headers given to the VideoView are read from its private mUri and mHeaders
 * fields by reflection, because VideoView offers no getters for them. The server is stopped in
 * finally, so a failed assertion does not leave it running.
 */
package com.welsania.pglive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Date;
import java.util.Map;

import standin.server.RestServer;

@RunWith(RobolectricTestRunner.class)
public class PlayBackCloudPlayerOnlineActivityTest {

    /**
     * Unlike the local-cache test, this does not store a token. The caller saves it beforehand.
     */
    private static PlayBackCloudPlayerOnlineActivity open(XMessageEvent event) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayBackCloudPlayerOnlineActivity.class)
                .putExtra("json", JsonUtils.toJson(event));
        return Robolectric.buildActivity(PlayBackCloudPlayerOnlineActivity.class, intent).setup().get();
    }

    @Test
    public void streamsWithTheTokenAndClosesOnError() throws Exception {
        RestServer server = new RestServer(0).start();
        ApiClient.setBaseUrl(server.getBaseUrl());
        String token = server.addUser("13800000001", "户主");
        server.markBound("SN00012345", token);
        server.addEvent("SN00012345", "移动侦测", "画面有变化", true, new Date());
        XMessageEvent event = ApiClient.getInstance().getMessageEvents(token, 0, 10).execute().body().getData().get(0);
        TokenStore.getInstance().saveToken(RuntimeEnvironment.getApplication(), token);
        try {
            PlayBackCloudPlayerOnlineActivity activity = open(event);
            VideoView video = activity.findViewById(R.id.videoView);
            // the media URL streams with the token in the Authorization header
            assertEquals(Uri.parse(event.getMediaUrl()), ReflectionHelpers.getField(video, "mUri"));
            Map<String, String> headers = ReflectionHelpers.getField(video, "mHeaders");
            assertEquals(token, headers.get("Authorization"));
            // START shows that playback was started during setup, not just configured.
            assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

            // the preview, served only with the token, shows until the video is prepared
            ImageView preview = activity.findViewById(R.id.videoPreview);
            // The preview loads asynchronously, so this polls up to 250 × 20 ms while idling the
            // main looper until a drawable arrives.
            for (int i = 0; i < 250 && preview.getDrawable() == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(preview.getDrawable() != null);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            // Robolectric's VideoView never prepares media itself, so the prepared listener is
            // called by hand with null. After idling, the preview must be hidden and the waiting
            // dialog closed.
            shadowOf(video).getOnPreparedListener().onPrepared(null);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, preview.getVisibility());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());

            // a playback error: toast and close
            shadowOf(video).getOnErrorListener().onError(null, 1, 0);
            assertEquals("无法播放此视频", ShadowToast.getTextOfLatestToast());
            assertTrue(activity.isFinishing());
        } finally {
            server.stop();
        }
    }
}
