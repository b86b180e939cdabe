/*
 * Robolectric tests for the device-info screen. The first test opens a shared camera in
 * LiveActivity, waits until its synced settings are stored in the default shared preferences, and
 * follows the settings button's intent into DeviceInfoActivity. It then reads the listed rows back
 * as title=value pairs. The second test opens the screen for an id that was never registered and
 * expects the empty view with no adapter, so the rows shown depend on what the live view cached
 * first.
 */
package com.welsania.p2p;

import static com.welsania.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsania.pglive.LiveActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import p2p.sdk.core.client.P2PClient;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoActivityTest {

    @Test
    public void sharedDeviceShowsTheEightRowsOfItsSyncedSettings() throws Exception {
        // The camera is registered with P2PClient before the activity starts, so connecting to
        // this id can find it.
        P2PClient.addCamera("CAM-INFO", true);
        ActivityController<LiveActivity> live = Robolectric.buildActivity(LiveActivity.class, new Intent()
                .putExtra("deviceId", "CAM-INFO").putExtra("deviceName", "客厅").putExtra("is_share", true)).setup();
        // The preference key ends with the device id. Waiting for it ensures the settings were
        // synced before the info screen is opened.
        await(() -> PreferenceManager.getDefaultSharedPreferences(live.get()).contains("sync_setting_body_CAM-INFO"));
        live.get().findViewById(R.id.iv_settings).performClick();
        Intent intent = shadowOf(live.get()).getNextStartedActivity();
        assertEquals(DeviceInfoActivity.class.getName(), intent.getComponent().getClassName());
        // The live activity is fully destroyed before the info screen is built, so that screen is
        // created with no live view alive.
        live.pause().stop().destroy();

        DeviceInfoActivity activity = Robolectric.buildActivity(DeviceInfoActivity.class, intent).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.empty_view).getVisibility());
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Robolectric does not lay views out by itself. Without this measure and layout pass the
        // RecyclerView would have no child rows to read. The 4000 px height leaves room for all
        // eight.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.item_title)).getText() + "=" + ((TextView) row.findViewById(R.id.item_value)).getText());
        }
        // The pairs are read in child order, so this one string fixes the labels, their values and
        // their order.
        assertEquals("[存储=可用 12.25 GB / 总量 29.50 GB, WiFi=HomeWiFi, IP地址=127.0.0.1, MAC=A0:B1:C2:D3:E4:F5, "
                + "固件版本=1.0.3, 硬件版本=1.0, 型号=C1, 类型=CAM]", rows.toString());
    }

    @Test
    public void deviceWithoutSyncedSettingsShowsTheEmptyView() {
        // This id is never added to P2PClient, so nothing can have been cached under it.
        DeviceInfoActivity activity = Robolectric.buildActivity(DeviceInfoActivity.class,
                new Intent().putExtra("deviceId", "CAM-NEVER-SEEN")).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
        // Null, not an empty adapter: the list is never given one when there is nothing to show.
        assertNull(((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter());
    }
}
