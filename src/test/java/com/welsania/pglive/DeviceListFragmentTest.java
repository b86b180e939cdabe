/*
 * Checks the main screen's DeviceListFragment against a local REST server, the greenDAO cache and
 * the P2PClient camera registry. Rows first come from the cache, get online states from a checker
 * and previews from saved snapshots, and are then replaced by the server's list, which is cached
 * in turn. Menu actions go to the server and update rows in place. Answers that arrive after the
 * screen is destroyed must change nothing. The helpers menu, confirm and row drive the list, and
 * row depends on the list field set by each test.
 */
package com.welsania.pglive;

import static com.welsania.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.welsania.p2p.live.StoragePaths;
import com.welsania.p2p.model.P2PDevices;
import com.welsania.pglive.api.response.XDevices;
import com.welsania.pglive.api.response.XShareDevice;
import com.welsania.pglive.database.DatabaseHelper;
import com.welsania.pglive.devices.DeviceHolder;
import com.welsania.pglive.greendao.generate.DaoSession;
import com.welsania.pglive.network.ApiClient;

import common.storage.local.prefs.TokenStore;

import org.greenrobot.eventbus.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import p2p.sdk.core.client.P2PClient;
import standin.server.RestServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceListFragmentTest {
    /**
     * Each test assigns this before calling row or menu, since both lay it out.
     */
    private RecyclerView list;

    /** Picks an entry of a row's "more" menu. */
    private void menu(int row, String entry) {
        // Every popup entry whose text equals entry is clicked; if none matches nothing happens
        // and the following toast wait times out.
        row(row).findViewById(R.id.btnMore).performClick();
        ListView entries = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListAdapter adapter = entries.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (entry.equals(adapter.getItem(i))) {
                entries.performItemClick(null, i, i);
            }
        }
    }

    private static void confirm(String text) {
        // The latest dialog must be an appcompat AlertDialog; with a null text its edit field is
        // left alone, as in the delete confirmation.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (text != null) {
            ((EditText) dialog.findViewById(R.id.editText)).setText(text);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void awaitToast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Returns null when the activity holds no DeviceListFragment.
     */
    private static DeviceListFragment deviceList(MainActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DeviceListFragment) {
                return (DeviceListFragment) f;
            }
        }
        return null;
    }

    private View row(int position) {
        // Measuring and laying out at 1080×1920 before each lookup makes the list bind holders for
        // current positions; without a layout the holder lookup could be null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The user owns SN00012345, cached as "客厅", on a server that answers only once started. */
    private static DaoSession slowServerAndCache(RestServer server) {
        ApiClient.setBaseUrl(server.getBaseUrl());
        String token = server.addUser("13800000001", "户主");
        server.markBound("SN00012345", token);
        TokenStore.getInstance().saveToken(RuntimeEnvironment.getApplication(), token);
        DaoSession cache = DatabaseHelper.getDaoSession(RuntimeEnvironment.getApplication());
        cache.getXDevicesDao().insert(new XDevices("SN00012345", "客厅"));
        return cache;
    }

    @Test
    public void cachedRowsShowFirstWithStateAndPreviewThenTheServersReplaceThem() throws Exception {
        // the server is slow: bound to its port, it answers only once started
        RestServer server = new RestServer(0);
        DaoSession cache = slowServerAndCache(server);
        // A cached share adds a second row, so two rows show before the server answers.
        cache.getXShareDeviceDao().insert(new XShareDevice("7", "SN00099999", true, "邻居家", "2026-01-01"));
        P2PClient.addCamera("SN00012345", true);
        P2PClient.addCamera("SN00099999", false);
        // the live view left a snapshot of the first camera
        try (FileOutputStream out = new FileOutputStream(new StoragePaths(RuntimeEnvironment.getApplication()).getPreviewPath("SN00012345"))) {
            // A 16×9 JPEG at the preview path is the snapshot the first row should display.
            Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        try {
            DeviceListFragment fragment = deviceList(Robolectric.buildActivity(MainActivity.class).setup().get());
            list = fragment.getRecyclerView();
            assertEquals(2, fragment.getAdapter().getItemCount());
            // Row 1 is the shared camera, shown with its share badge.
            assertEquals("邻居家", text(row(1), R.id.textView));
            assertEquals(View.VISIBLE, row(1).findViewById(R.id.tvShare).getVisibility());

            // online state per row from the checker; the snapshot shows as the first row's preview
            await(() -> "在线".equals(text(row(0), R.id.statusTv)) && "离线".equals(text(row(1), R.id.statusTv)));
            // The first row shows its snapshot and hides the no-preview image; the second has no
            // snapshot and shows it.
            assertEquals(View.VISIBLE, row(0).findViewById(R.id.imgPreview).getVisibility());
            assertEquals(View.INVISIBLE, row(0).findViewById(R.id.noPreview).getVisibility());
            assertEquals(View.VISIBLE, row(1).findViewById(R.id.noPreview).getVisibility());

            // the server's list replaces the cached one, keeps the known state, and is cached
            server.start();
            // The server's list has only the owned camera, under the server's title. Titles here
            // end in the serial's last four digits, e.g. SN00012345 appears as "摄像头2345".
            await(() -> fragment.getAdapter().getItemCount() == 1 && "摄像头2345".equals(text(row(0), R.id.textView)));
            assertEquals("在线", text(row(0), R.id.statusTv));
            assertEquals("摄像头2345", cache.getXDevicesDao().loadAll().get(0).getTitle());
            // The server's list has no shares, so the cached share is deleted as well.
            assertEquals(0, cache.getXShareDeviceDao().count());
        } finally {
            server.stop();
        }
    }

    @Test
    public void anAnswerAfterTheScreenHasGoneStartsNoChecker() throws Exception {
        // the server is slow, and the screen goes before it answers
        RestServer server = new RestServer(0);
        DaoSession cache = slowServerAndCache(server);
        // The camera starts offline so the first checker reports OFFLINE.
        P2PClient.addCamera("SN00012345", false);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        DeviceListFragment fragment = deviceList(screen.get());
        await(() -> fragment.getAdapter().getItem(0).getStatus() == P2PDevices.Status.OFFLINE);
        // The screen is destroyed while the server still gives no answer.
        screen.pause().stop().destroy();
        try {
            // the camera comes online: no checker is left to see it
            P2PClient.addCamera("SN00012345", true);
            server.start();
            // The fetch still completes and updates the cache after the screen has gone.
            await(() -> "摄像头2345".equals(cache.getXDevicesDao().loadAll().get(0).getTitle()));
            // The wait plus idle gives a late checker time to report; the status must stay
            // OFFLINE.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(P2PDevices.Status.OFFLINE, fragment.getAdapter().getItem(0).getStatus());
        } finally {
            server.stop();
        }
    }

    @Test
    public void anExpiredSessionAnsweredAfterTheScreenHasGoneOpensNothing() throws Exception {
        RestServer server = new RestServer(0);
        ApiClient.setBaseUrl(server.getBaseUrl());
        // The server never issued this token, so its answer is an expired session.
        TokenStore.getInstance().saveToken(RuntimeEnvironment.getApplication(), "Bearer expired");
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        try {
            server.start();
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            // No login screen is started for an answer that arrives after destroy.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        } finally {
            server.stop();
        }
    }

    @Test
    public void unreachableServerLeavesTheEmptyViewThatOffersBindingAndABoundDeviceAppears() throws Exception {
        RestServer server = new RestServer(0).start();
        ApiClient.setBaseUrl(server.getBaseUrl());
        TokenStore.getInstance().saveToken(RuntimeEnvironment.getApplication(), server.addUser("13800000001", "户主"));
        // The token is valid, but the server is stopped before the screen asks, so the request
        // fails.
        server.stop();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DeviceListFragment fragment = deviceList(activity);
        awaitToast("无法访问服务");
        View empty = fragment.getView().findViewById(R.id.list_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("您还没有设备，快去绑定吧！", text(empty, R.id.list_empty_text));
        empty.performClick();
        // Tapping the empty view opens the bind screen.
        assertEquals(APConfActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // the bind screen announces the new camera, which joins the list
        EventBus.getDefault().post(new DeviceHolder(new XDevices("SN00054321", "摄像头4321")));
        // No looper idle comes between the post and this check, so the list has already taken the
        // new camera when post returns.
        assertEquals("SN00054321", fragment.getAdapter().getItem(0).getDeviceId());
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void renameDeleteAndCancelShareGoThroughTheServer() throws Exception {
        RestServer server = new RestServer(0).start();
        ApiClient.setBaseUrl(server.getBaseUrl());
        // The owner binds two cameras; the neighbour binds two more and shares both with the
        // owner's phone number.
        String token = server.addUser("13800000001", "户主");
        server.markBound("SN00012345", token);
        server.markBound("SN00023456", token);
        String neighbour = server.addUser("13900000002", "邻居");
        server.markBound("SN00099999", neighbour);
        server.markBound("SN00088888", neighbour);
        ApiClient.getInstance().share(neighbour, new String[]{"13800000001"}, "SN00099999").execute();
        ApiClient.getInstance().share(neighbour, new String[]{"13800000001"}, "SN00088888").execute();
        TokenStore.getInstance().saveToken(RuntimeEnvironment.getApplication(), token);
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            DeviceListFragment fragment = deviceList(activity);
            DeviceListFragment.DeviceAdapter adapter = fragment.getAdapter();
            list = fragment.getRecyclerView();
            // Four rows: the two owned cameras come first, then the two shares, so row 2 is a
            // share.
            await(() -> adapter.getItemCount() == 4);
            assertTrue(adapter.getItem(2).isShare());
            // both kinds were cached
            DaoSession cache = DatabaseHelper.getDaoSession(activity);
            assertEquals(2, cache.getXDevicesDao().count());
            assertEquals(2, cache.getXShareDeviceDao().count());

            // rename: an empty name is refused with the server's message, a new one is kept
            menu(0, "重命名");
            // An empty name is sent to the server, whose refusal appears as the toast.
            confirm("");
            awaitToast("名称不能为空");
            menu(0, "重命名");
            confirm("客厅");
            awaitToast("已修改为：客厅");
            // The server's bind list now carries the new title.
            assertEquals("客厅", ApiClient.getInstance().getDevices(token).execute().body().getData().getBind().get(0).getTitle());

            // delete after confirmation, then cancel a share: the rows below keep their right places
            menu(0, "删除设备");
            // After deleting row 0 the rows are the owned SN00023456, then the shares SN00099999
            // and SN00088888, so cancelling the share at row 1 removes SN00099999.
            confirm(null);
            awaitToast("您已删除客厅");
            menu(1, "取消分享");
            awaitToast("您已删除摄像头9999");
            menu(1, "重命名");
            // Row 1 is now SN00088888, so the rename goes to a share and shows in the server's
            // share-to-me list.
            confirm("书房");
            awaitToast("已修改为：书房");
            assertEquals("摄像头3456", text(row(0), R.id.textView));
            assertEquals("书房", text(row(1), R.id.textView));
            assertEquals("书房", ApiClient.getInstance().getDevices(token).execute().body().getData().getShareToMe().get(0).getDeviceName());

            // the last rows go: the empty view shows
            menu(1, "取消分享");
            // Cancelling the last share and deleting the last owned camera leave no rows.
            awaitToast("您已删除书房");
            menu(0, "删除设备");
            confirm(null);
            awaitToast("您已删除摄像头3456");
            assertEquals(0, adapter.getItemCount());
            assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.list_empty).getVisibility());
            assertEquals(0, ApiClient.getInstance().getDevices(token).execute().body().getData().getShareToMe().size());
        } finally {
            server.stop();
        }
    }

    @Test
    public void unknownTokenLeadsBackToLogin() throws Exception {
        RestServer server = new RestServer(0).start();
        ApiClient.setBaseUrl(server.getBaseUrl());
        TokenStore.getInstance().saveToken(RuntimeEnvironment.getApplication(), "Bearer tk-expired");
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // An unknown token ends in the expiry toast, the login screen and a token reset to the
            // empty string.
            awaitToast("您身份已过期，请重新登录");
            assertEquals(LoginOneKeyActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertEquals("", TokenStore.getInstance().getToken(activity));
        } finally {
            server.stop();
        }
    }
}
