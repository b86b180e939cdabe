package com.welsania.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.welsania.p2p.live.LiveManager;
import com.welsania.pglive.LiveActivity;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import p2p.sdk.core.client.P2PClient;

@RunWith(RobolectricTestRunner.class)
public class LiveViewFragmentTest {

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * A media store that keeps nothing, so the camera's file stays where it was written.
     */
    public static class NoMediaStore extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private ActivityController<LiveActivity> controller;

    @After
    public void tearDown() {
        // stopping unregisters the fragment from EventBus; destroying releases the live client
        controller.pause().stop().destroy();
    }

    @Test
    public void connectsShowsCameraStateSwitchesDefinitionAndSnapshots() throws Exception {
        Robolectric.setupContentProvider(NoMediaStore.class, "media");
        P2PClient.Camera camera = P2PClient.addCamera("CAM-LIVE", true);
        camera.mode = 12;
        camera.mirror = 2;
        controller = Robolectric.buildActivity(LiveActivity.class, new Intent()
                .putExtra("deviceId", "CAM-LIVE").putExtra("deviceName", "客厅").putExtra("is_share", false))
                .setup();
        LiveActivity activity = controller.get();
        LiveViewFragment fragment = (LiveViewFragment) activity.getSupportFragmentManager()
                .findFragmentById(com.welsania.pglive.R.id.content);

        // connect → online; the camera's definition, mirror bits and settings reach the screen
        await(() -> "流畅".contentEquals(fragment.definitionText.getText()));
        assertTrue(LiveManager.getInstance().isPlaying());
        assertTrue(fragment.mirrorIcon.isSelected());
        assertEquals(false, fragment.soundIcon.isSelected());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertNotNull(prefs.getString("sync_setting_body_CAM-LIVE", null));
        assertEquals("1", prefs.getString("listRecord", null));

        // definition request → camera reply → label, saved per device
        activity.findViewById(R.id.tv_definition).performClick();
        fragment.defStandardText.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, camera.mode);
        assertEquals("标清", fragment.definitionText.getText().toString());
        assertEquals(1280, activity.getSharedPreferences("CAM-LIVE", 0).getInt("HVGA_WIDTH", 0));

        // "刷新画面" takes the device list's preview without a toast
        fragment.defOtherText.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(activity.getFilesDir(), "CAM-LIVE/IMG_PreView.jpg").exists());
        assertEquals("正在切换到标清", ShadowToast.getTextOfLatestToast());

        // snapshot → file written by the camera, then the toast
        activity.findViewById(R.id.iv_capture).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已保存至相册", ShadowToast.getTextOfLatestToast());
        File[] images = activity.getExternalCacheDir().listFiles((dir, name) -> name.contains("_IMG_"));
        assertEquals(1, images.length);

        // the camera going offline shows it
        P2PClient.postEvent("Offline", "", "CAM-LIVE");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("离线", ((TextView) activity.findViewById(R.id.tv_status)).getText().toString());
    }
}
