/*
 * Starts MainActivity signed in with one camera bound on a RestServer started for each test, and
 * waits until its DeviceListFragment has loaded that device. One test follows the device row to
 * LiveActivity and then from its time view to PlayBackActivity. The other logs out from the menu
 * and checks that the token and the cached devices are gone. Both rely on setUp finishing the
 * load, because the list rows and the device cache come from it.
 */
package com.welsania.pglive;

import static com.welsania.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.welsania.pglive.database.DatabaseHelper;
import com.welsania.pglive.network.ApiClient;

import common.storage.local.prefs.TokenStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import p2p.sdk.core.client.P2PClient;

import standin.server.RestServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private RestServer server;
    private MainActivity main;
    private DeviceListFragment list;

    /** Signed in with one bound camera, the list loaded from the server. */
    @Before
    public void setUp() throws Exception {
        server = new RestServer(0).start();
        ApiClient.setBaseUrl(server.getBaseUrl());
        String token = server.addUser("13800000001", "户主");
        // Binding the serial to the user's token makes it the one device the list shows.
        server.markBound("SN00012345", token);
        // Saved with a "Bearer " prefix, unlike the family tests, which save the token as addUser
        // returns it.
        TokenStore.getInstance().saveToken(app, "Bearer " + token);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The DeviceListFragment is found by scanning the activity's fragments; if several
        // matched, the last one would be kept.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DeviceListFragment) {
                list = (DeviceListFragment) f;
            }
        }
        // Polls until the adapter holds the single bound device.
        await(() -> list.getAdapter().getItemCount() == 1);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void deviceOpensLiveViewWhoseTimeViewOpensPlayback() throws Exception {
        RecyclerView recycler = list.getRecyclerView();
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        // The click goes to the row's preParentView and not to the row itself.
        recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.preParentView).performClick();
        Intent live = shadowOf(main).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("SN00012345", live.getStringExtra("deviceId"));
        // The expected name ends in the serial's last four digits.
        assertEquals("摄像头2345", live.getStringExtra("deviceName"));
        assertFalse(live.getBooleanExtra("is_share", true));

        // Registering the serial with P2PClient lets LiveActivity connect to the camera; the true
        // flag is passed as given.
        P2PClient.addCamera("SN00012345", true);
        ActivityController<LiveActivity> controller = Robolectric.buildActivity(LiveActivity.class, live).setup();
        // once the camera is connected, the time view opens its playback list
        View time = controller.get().findViewById(R.id.tv_time);
        // The click is repeated on every poll because the time view only opens playback once the
        // camera is connected.
        await(() -> {
            time.performClick();
            return shadowOf(controller.get()).peekNextStartedActivity() != null;
        });
        Intent playback = shadowOf(controller.get()).getNextStartedActivity();
        // The live activity is paused, stopped and destroyed before the asserts, so it is torn
        // down even if they fail.
        controller.pause().stop().destroy();
        assertEquals(PlayBackActivity.class.getName(), playback.getComponent().getClassName());
        assertEquals("SN00012345", playback.getStringExtra("deviceId"));
    }

    @Test
    public void logoutClearsTokenAndDeviceCacheAndOpensLogin() {
        // the device list cached the server's device
        assertEquals(1, DatabaseHelper.getDaoSession(app).getXDevicesDao().count());
        shadowOf(main).clickMenuItem(R.id.menu_logout);
        assertEquals(LoginOneKeyActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals("", TokenStore.getInstance().getToken(app));
        // Logout also empties the XDevices table that the list load in setUp filled.
        assertEquals(0, DatabaseHelper.getDaoSession(app).getXDevicesDao().count());
    }
}
