/*
 * Drives the cloud-recordings fragment inside PlayBackActivity against a local RestServer,
 * checking paging and date filtering. Pages of 10 are requested as the RecyclerView reaches its
 * last item. A page shorter than 10 ends paging. Setting a date range, directly or through the
 * search dialog, loads again from the first page and replaces the list. PlayBackActivity is built
 * only after the camera is added to P2PClient and a LiveManager is created for it. tearDown
 * releases that manager and stops the server, so each test starts from a fresh state.
 */
package com.welsania.pglive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import androidx.recyclerview.widget.RecyclerView;

import com.welsania.p2p.live.LiveManager;
import com.welsania.pglive.api.response.XMessageEvent;
import com.welsania.pglive.network.ApiClient;

import common.storage.local.prefs.TokenStore;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import p2p.sdk.core.client.P2PClient;
import standin.server.RestServer;

@RunWith(RobolectricTestRunner.class)
public class PlaybackCloudFragmentTest {
    /**
     * A fixed epoch in milliseconds. Video dates and date-range bounds are both derived from it,
     * so the expected titles do not depend on the clock.
     */
    private static final long START = 1_700_000_000_000L;
    private RestServer server;

    @Before
    public void setUp() throws Exception {
        server = new RestServer(0).start();
        ApiClient.setBaseUrl(server.getBaseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        LiveManager.getInstance().release();
    }

    /**
     * Waits up to rounds × 20 ms. Each round also advances the looper clock by 20 ms, so delayed
     * posts run as well as immediate ones. With a supplier that always returns false it waits the
     * full time, which is used where nothing should change.
     */
    private static void idle(int rounds, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    // cloud videos of the camera, newest first, each one minute older than the one before
    private void addVideos(int from, int to) {
        // Video i is dated START minus i minutes; for example 录像14 is START − 840,000 ms. So a
        // larger index always means an older video, and list position equals index.
        for (int i = from; i < to; i++) {
            server.addEvent("CAM0001", "录像" + i, "移动侦测", true, new Date(START - i * 60_000L));
        }
    }

    /**
     * Robolectric does not lay out views on its own. The list is measured and laid out at 1080 ×
     * 400 so it has children. It is laid out again after scrollToPosition so the scroll takes
     * effect and the fragment's end-of-list check runs.
     */
    private static void scrollToEnd(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 400);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        list.layout(0, 0, 1080, 400);
    }

    /**
     * Reads the title from the fragment's own adapter, which holds XMessageEvent items in list
     * order.
     */
    private static String title(PlaybackCloudFragment fragment, int position) {
        return ((XMessageEvent) fragment.getListAdapter().getItem(position)).getTitle();
    }

    @Test
    public void pagesAppendUntilShortPageAndRefreshStartsOver() throws Exception {
        String token = server.addUser("13800000001", "户主");
        server.markBound("CAM0001", token);
        TokenStore.getInstance().saveToken(RuntimeEnvironment.getApplication(), token);
        addVideos(0, 25);
        // the playback list is opened from the camera's live view, which made the client (App set up the SDK)
        P2PClient.addCamera("CAM0001", true);
        LiveManager.getOrCreateInstance(RuntimeEnvironment.getApplication(), "CAM0001");
        PlayBackActivity activity = Robolectric.buildActivity(PlayBackActivity.class,
                new Intent().putExtra("deviceId", "CAM0001")).setup().get();
        PlaybackCloudFragment fragment = null;
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PlaybackCloudFragment) {
                fragment = (PlaybackCloudFragment) f;
            }
        }
        RecyclerView list = fragment.getRecyclerView();
        RecyclerView.Adapter adapter = list.getAdapter();

        // the network is lost while the second page loads; once it is back, the next scroll asks again
        idle(250, () -> adapter.getItemCount() == 10);
        // A loopback port is bound and then closed, so the base URL points at a port with nothing
        // listening. The next page request then fails to connect.
        ServerSocket lost = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        ApiClient.setBaseUrl("http://127.0.0.1:" + lost.getLocalPort() + "/");
        lost.close();
        scrollToEnd(list);
        // Gives the failing request about 0.5 s to finish before the real server is restored.
        idle(25, () -> false);
        ApiClient.setBaseUrl(server.getBaseUrl());
        // Returning to the top means the next scrollToEnd is a fresh scroll to the end, which must
        // trigger a new request after the failure.
        list.scrollToPosition(0);
        list.layout(0, 0, 1080, 400);

        // pages of 10 are appended while the list is scrolled to its end: 10, 20, then the short 5
        for (int n : new int[]{10, 20, 25}) {
            // The first page is already there, so n = 10 needs no scroll. 20 and 25 each need one
            // scroll to the end.
            if (n > 10) {
                scrollToEnd(list);
            }
            idle(250, () -> adapter.getItemCount() >= n);
            assertEquals(n, adapter.getItemCount());
        }
        // Position 24 holds the oldest video, showing that order is kept across appended pages.
        assertEquals("录像24", title(fragment, 24));

        // the short page said no more: scrolling to the end asks for nothing even when more exist
        addVideos(25, 35);
        scrollToEnd(list);
        // A fixed wait of about 0.3 s, since no new page should arrive.
        idle(15, () -> false);
        assertEquals(25, adapter.getItemCount());

        // a date range starts over from the first page, which replaces the list: videos 2 to 14
        Calendar start = Calendar.getInstance();
        // The bounds are START − 14 min and START − 2 min. Taken inclusively, that covers videos 2
        // to 14, 13 in all: a first page of 10, then a short page of 3.
        start.setTimeInMillis(START - 14 * 60_000L);
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(START - 2 * 60_000L);
        fragment.setDateRange(start, end);
        idle(250, () -> adapter.getItemCount() == 10);
        assertEquals("录像2", title(fragment, 0));
        scrollToEnd(list);
        idle(250, () -> adapter.getItemCount() == 13);
        assertEquals("录像14", title(fragment, 12));
    }

    /**
     * Sets the year, month and day of the DatePicker with the given id inside the dialog's view.
     */
    private static void pick(View dialog, int picker, Calendar day) {
        ((DatePicker) dialog.findViewById(picker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void dateRangeDialogRefusesStartAfterEndAndSearchesTheCloudTab() throws Exception {
        String token = server.addUser("13800000001", "户主");
        server.markBound("CAM0001", token);
        TokenStore.getInstance().saveToken(RuntimeEnvironment.getApplication(), token);
        long now = System.currentTimeMillis();
        // One recording is 3 days old and one is 10 days old. The five-day window below contains
        // only the first.
        server.addEvent("CAM0001", "三天前", "移动侦测", true, new Date(now - 3 * 86_400_000L));
        server.addEvent("CAM0001", "十天前", "移动侦测", true, new Date(now - 10 * 86_400_000L));
        P2PClient.addCamera("CAM0001", true);
        LiveManager.getOrCreateInstance(RuntimeEnvironment.getApplication(), "CAM0001");
        PlayBackActivity activity = Robolectric.buildActivity(PlayBackActivity.class,
                new Intent().putExtra("deviceId", "CAM0001")).setup().get();
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        PlaybackCloudFragment fragment = (PlaybackCloudFragment) activity.getSupportFragmentManager().getFragments().get(1);
        RecyclerView.Adapter adapter = fragment.getRecyclerView().getAdapter();
        idle(250, () -> adapter.getItemCount() == 2);

        // The search menu item opens the date-range DialogFragment, added under the tag "tag".
        shadowOf(activity).clickMenuItem(R.id.search);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("tag");
        Calendar today = Calendar.getInstance();
        Calendar fiveDaysAgo = Calendar.getInstance();
        fiveDaysAgo.add(Calendar.DAY_OF_MONTH, -5);
        // start after end: refused, the dialog stays
        pick(dialog.getView(), R.id.startPicker, today);
        pick(dialog.getView(), R.id.endPicker, fiveDaysAgo);
        // Start is today and end is five days ago, so confirming must show a toast and keep the
        // dialog open.
        dialog.getView().findViewById(R.id.confirm).performClick();
        assertEquals("开始时间不能晚于结束时间", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.getDialog().isShowing());

        // the last five days: the cloud tab shows only the recording inside them
        pick(dialog.getView(), R.id.startPicker, fiveDaysAgo);
        pick(dialog.getView(), R.id.endPicker, today);
        dialog.getView().findViewById(R.id.confirm).performClick();
        idle(250, () -> adapter.getItemCount() == 1);
        assertEquals("三天前", title(fragment, 0));
        // A valid range dismisses the dialog, removing its fragment.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("tag"));
    }
}
