/*
 * Robolectric tests for LiveViewFragment inside LiveActivity, with the camera driven through
 * P2PClient. Tests open activities through open(), which records each controller so tearDown can
 * stop and destroy them. That unregisters the fragment from EventBus and releases the live client
 * before the next test. openPlaying waits for the channel tip as the sign that video is running.
 * The assertions then compare the camera's fields, such as mode, mirror, ptz, talking and the
 * audio flags, with the icons, toasts, saved preferences and content-resolver inserts that the
 * fragment produces.
 */
package com.welsania.p2p;

import static com.welsania.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.welsania.p2p.live.LiveManager;
import com.welsania.p2p.views.TimeCountDown;
import com.welsania.pglive.LiveActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import p2p.sdk.core.client.P2PClient;

@RunWith(RobolectricTestRunner.class)
public class LiveViewFragmentTest {

    /** The names the album was given, in order. */
    private static List<String> album(Context context) {
        // Robolectric records each insert on the shadow content resolver. The display names are
        // read in insert order, so index 0 is the first file saved.
        List<String> names = new ArrayList<>();
        for (ShadowContentResolver.InsertStatement insert : shadowOf(context.getContentResolver()).getInsertStatements()) {
            names.add(insert.getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        }
        return names;
    }

    /**
     * Every controller created by open(), for tearDown. A test that destroys one early removes it
     * from this list first.
     */
    private final List<ActivityController<LiveActivity>> opened = new ArrayList<>();

    @After
    public void tearDown() {
        // stopping unregisters the fragment from EventBus; destroying releases the live client
        for (ActivityController<LiveActivity> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    private ActivityController<LiveActivity> open(String deviceId, boolean share) {
        ActivityController<LiveActivity> controller = Robolectric.buildActivity(LiveActivity.class, new Intent()
                .putExtra("deviceId", deviceId).putExtra("deviceName", "客厅").putExtra("is_share", share))
                .setup();
        opened.add(controller);
        return controller;
    }

    private static LiveViewFragment fragment(ActivityController<LiveActivity> controller) {
        // The fragment sits in the content container from the com.welsania.pglive R class, not the
        // p2p module's R.
        return (LiveViewFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(com.welsania.pglive.R.id.content);
    }

    /** Opens the live view and waits for the video (the channel tip comes with it). */
    private LiveViewFragment openPlaying(String deviceId, boolean share) throws InterruptedException {
        LiveViewFragment fragment = fragment(open(deviceId, share));
        // The tip becomes visible together with the video, so it marks that playback has started.
        await(() -> fragment.tipText.getVisibility() == View.VISIBLE);
        return fragment;
    }

    @Test
    public void connectsShowsCameraStateSwitchesDefinitionAndSnapshots() throws Exception {
        P2PClient.Camera camera = P2PClient.addCamera("CAM-LIVE", true);
        // Mode 12 is expected to show the "流畅" label. Mirror 2 sets the bit that selects the
        // mirror icon but not the bit that selects the sound icon.
        camera.mode = 12;
        camera.mirror = 2;
        LiveActivity activity = open("CAM-LIVE", false).get();
        LiveViewFragment fragment = (LiveViewFragment) activity.getSupportFragmentManager()
                .findFragmentById(com.welsania.pglive.R.id.content);

        // connect → online; the camera's definition, mirror bits and settings reach the screen
        await(() -> "流畅".contentEquals(fragment.definitionText.getText()));
        assertTrue(LiveManager.getInstance().isPlaying());
        assertTrue(fragment.mirrorIcon.isSelected());
        assertEquals(false, fragment.soundIcon.isSelected());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertNotNull(prefs.getString("sync_setting_body_CAM-LIVE", null));
        // The synced settings also write the record level into the default preferences as the
        // string "1".
        assertEquals("1", prefs.getString("listRecord", null));

        // definition request → camera reply → label, saved per device
        activity.findViewById(R.id.tv_definition).performClick();
        // Choosing standard definition has the camera switch to mode 10. The label and a width of
        // 1280 are then saved in preferences named after the device id.
        fragment.defStandardText.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, camera.mode);
        assertEquals("标清", fragment.definitionText.getText().toString());
        assertEquals(1280, activity.getSharedPreferences("CAM-LIVE", 0).getInt("HVGA_WIDTH", 0));

        // "刷新画面" takes the device list's preview without a toast
        fragment.refreshText.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The preview is written as IMG_PreView.jpg in a folder named after the device id under
        // filesDir.
        assertTrue(new File(activity.getFilesDir(), "CAM-LIVE/IMG_PreView.jpg").exists());
        // The latest toast is still the one from the definition switch, which proves the refresh
        // showed no toast of its own.
        assertEquals("正在切换到标清", ShadowToast.getTextOfLatestToast());

        // snapshot → file written by the camera, moved into the album, then the toast
        activity.findViewById(R.id.iv_capture).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已保存至相册", ShadowToast.getTextOfLatestToast());
        // Album names start with CAM_, then the deviceName extra, then IMG_.
        assertTrue(album(activity).get(0).startsWith("CAM_客厅_IMG_"));
        // The external cache is empty, so the snapshot was moved into the album and not copied.
        assertEquals(0, activity.getExternalCacheDir().list().length);

        // the camera going offline shows it, and the controls then only say so
        P2PClient.postEvent("Offline", "", "CAM-LIVE");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("离线", ((TextView) activity.findViewById(R.id.tv_status)).getText().toString());
        activity.findViewById(R.id.iv_capture).performClick();
        // Once offline, capture only shows a toast and takes no snapshot.
        assertEquals("设备已离线", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordCountsTheTimeAndStopSavesTheFile() throws Exception {
        P2PClient.Camera camera = P2PClient.addCamera("CAM-REC", true);
        LiveViewFragment fragment = openPlaying("CAM-REC", false);
        TimeCountDown timer = fragment.getView().findViewById(R.id.time_count_down);

        fragment.recordIcon.performClick();
        // The timer runs on the looper clock, which Await moves forward with real time, so it
        // reaches one second.
        await(() -> timer.getValue() >= 1);
        assertEquals("00 : 00 : 01", timer.getText().toString());

        fragment.recordIcon.performClick();
        await(() -> "录像已保存".equals(ShadowToast.getTextOfLatestToast()));
        // Stopping the recording clears the timer text rather than leaving the last count.
        assertEquals("", timer.getText().toString());
        assertTrue(album(fragment.getActivity()).get(0).startsWith("CAM_客厅_VID_"));
        assertEquals("video/mp4", shadowOf(fragment.getActivity().getContentResolver()).getInsertStatements()
                .get(0).getContentValues().getAsString(MediaStore.MediaColumns.MIME_TYPE));
        // As with snapshots, the recording leaves nothing behind in the external cache.
        assertEquals(0, fragment.getActivity().getExternalCacheDir().list().length);

        // the camera refusing to record: nothing counts, the user is told
        camera.online = false;
        fragment.recordIcon.performClick();
        assertEquals("无法启动录制", ShadowToast.getTextOfLatestToast());
        assertEquals("", timer.getText().toString());
    }

    @Test
    public void talkStartsAfterTheMicPermissionAndMutesReachTheSdk() throws Exception {
        // The microphone permission is granted first, so the call click starts talking without
        // waiting on a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        P2PClient.Camera camera = P2PClient.addCamera("CAM-TALK", true);
        LiveViewFragment fragment = openPlaying("CAM-TALK", false);
        // The mute controls stay hidden until a talk session starts.
        assertEquals(View.GONE, fragment.muteMicIcon.getVisibility());

        fragment.callIcon.performClick();
        await(() -> camera.talking);
        assertEquals(View.VISIBLE, fragment.muteMicIcon.getVisibility());
        assertEquals(View.VISIBLE, fragment.muteSpeakerIcon.getVisibility());

        fragment.muteMicIcon.performClick();
        // Each icon toggles its own flag. Muting the mic clears audioInput only. Then the speaker
        // click clears audioOutput, and a second mic click sets audioInput back.
        assertFalse(camera.audioInput);
        assertTrue(camera.audioOutput);
        fragment.muteSpeakerIcon.performClick();
        fragment.muteMicIcon.performClick();
        assertTrue(camera.audioInput);
        assertFalse(camera.audioOutput);

        fragment.callIcon.performClick();
        // Clicking call again ends the session, and the mute controls hide again.
        await(() -> !camera.talking);
        assertEquals(View.GONE, fragment.muteMicIcon.getVisibility());
    }

    @Test
    public void mirrorAndSoundTogglesSendTheCameraStateAndShowItsReply() throws Exception {
        P2PClient.Camera camera = P2PClient.addCamera("CAM-MIR", true);
        // Mirror 1 has only the sound bit set, so the sound icon starts selected.
        camera.mirror = 1;
        LiveViewFragment fragment = openPlaying("CAM-MIR", false);
        assertTrue(fragment.soundIcon.isSelected());

        fragment.mirrorIcon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The mirror click adds the mirror bit: 1 | 2 = 3. Both icons show selected after the
        // camera's reply.
        assertEquals(3, camera.mirror);
        assertTrue(fragment.mirrorIcon.isSelected() && fragment.soundIcon.isSelected());
        fragment.soundIcon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sound click clears bit 1: 3 & ~1 = 2, so only the mirror stays on.
        assertEquals(2, camera.mirror);
        assertFalse(fragment.soundIcon.isSelected());
    }

    @Test
    public void roundMenuSectorsTurnTheCamera() throws Exception {
        P2PClient.Camera camera = P2PClient.addCamera("CAM-PTZ", true);
        LiveViewFragment fragment = openPlaying("CAM-PTZ", false);
        View menu = fragment.getView().findViewById(R.id.round_menu);
        // The same width is used for both axes, so the menu is taken to be square.
        float size = menu.getWidth();
        // up, right, down turn the camera; the left sector sends nothing
        float[][] taps = {{size / 2, 2}, {size - 2, size / 2}, {size / 2, size - 2}, {2, size / 2}};
        // The last expected value repeats 3 because the left tap changes nothing and ptz keeps the
        // down value.
        int[] expected = {2, 5, 3, 3};
        for (int i = 0; i < taps.length; i++) {
            long now = SystemClock.uptimeMillis();
            // Only ACTION_UP is dispatched, so the menu acts on release alone.
            menu.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, taps[i][0], taps[i][1], 0));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(expected[i], camera.ptz);
        }
    }

    @Test
    public void fullscreenKeepsTheRecordingAndBackReturnsToPortrait() throws Exception {
        P2PClient.addCamera("CAM-FULL", true);
        ActivityController<LiveActivity> controller = open("CAM-FULL", false);
        LiveViewFragment portrait = fragment(controller);
        await(() -> portrait.tipText.getVisibility() == View.VISIBLE);
        // The manager is captured before rotating so that the instance can be compared after the
        // fragment is recreated.
        LiveManager client = LiveManager.getInstance();
        portrait.recordIcon.performClick();

        portrait.getView().findViewById(R.id.iv_fullscreen).performClick();
        // The fullscreen button only requests landscape. Robolectric does not rotate, so the
        // configuration change below is applied by hand.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, controller.get().getRequestedOrientation());
        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        shadowOf(Looper.getMainLooper()).idle();

        LiveViewFragment full = fragment(controller);
        // Rotation recreates the fragment, and the new instance reports landscape.
        assertTrue(full != portrait && full.isLandscape());
        // The same LiveManager survives recreation and keeps playing, so the recording started in
        // portrait keeps counting.
        assertSame(client, LiveManager.getInstance());
        assertTrue(client.isPlaying());
        TimeCountDown timer = full.getView().findViewById(R.id.time_count_down);
        await(() -> timer.getValue() >= 1);
        full.recordIcon.performClick();
        await(() -> "录像已保存".equals(ShadowToast.getTextOfLatestToast()));

        full.getView().findViewById(R.id.iv_back).performClick();
        // In landscape, back switches to portrait and leaves the activity running instead of
        // finishing it.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, controller.get().getRequestedOrientation());
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void settingsOpenTheOwnersOrTheSharedScreen() throws Exception {
        P2PClient.addCamera("CAM-OWN", true);
        LiveViewFragment own = openPlaying("CAM-OWN", false);
        own.getView().findViewById(R.id.iv_settings).performClick();
        Intent settings = shadowOf(own.getActivity()).getNextStartedActivity();
        assertEquals(GeneralPreferActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("CAM-OWN", settings.getStringExtra("deviceId"));
        // The owner's live view is removed from opened and destroyed before the shared camera
        // opens, so tearDown does not destroy it twice.
        opened.remove(0).pause().stop().destroy();

        P2PClient.addCamera("CAM-SHARED", true);
        LiveViewFragment shared = openPlaying("CAM-SHARED", true);
        // For a shared camera the time text is hidden, and settings lead to the device info
        // screen.
        assertEquals(View.GONE, shared.timeText.getVisibility());
        shared.getView().findViewById(R.id.iv_settings).performClick();
        settings = shadowOf(shared.getActivity()).getNextStartedActivity();
        assertEquals(DeviceInfoActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("CAM-SHARED", settings.getStringExtra("deviceId"));
    }
}
