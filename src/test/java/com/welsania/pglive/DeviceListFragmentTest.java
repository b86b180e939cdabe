package com.welsania.pglive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.welsania.pglive.network.ApiClient;

import common.storage.local.prefs.TokenStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import standin.server.RestServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceListFragmentTest {
    private RecyclerView list;

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Picks an entry of a row's "more" menu. */
    private void menu(int row, String entry) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.btnMore).performClick();
        ListView entries = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListAdapter adapter = entries.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (entry.equals(adapter.getItem(i))) {
                entries.performItemClick(null, i, i);
            }
        }
    }

    private static void confirm(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (text != null) {
            ((EditText) dialog.findViewById(R.id.editText)).setText(text);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void awaitToast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void renameDeleteAndCancelShareGoThroughTheServer() throws Exception {
        RestServer server = new RestServer(0).start();
        ApiClient.setBaseUrl(server.getBaseUrl());
        String token = server.addUser("13800000001", "户主");
        server.markBound("SN00012345", token);
        String neighbour = server.addUser("13900000002", "邻居");
        server.markBound("SN00099999", neighbour);
        ApiClient.getInstance().share(neighbour, new String[]{"13800000001"}, "SN00099999").execute();
        TokenStore.getInstance().saveToken(RuntimeEnvironment.getApplication(), token);
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            DeviceListFragment fragment = null;
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof DeviceListFragment) {
                    fragment = (DeviceListFragment) f;
                }
            }
            DeviceListFragment.DeviceAdapter adapter = fragment.getAdapter();
            list = fragment.getRecyclerView();
            await(() -> adapter.getItemCount() == 2);
            assertTrue(adapter.getItem(1).isShare());

            // rename: an empty name is refused with the server's message, a new one is kept
            menu(0, "重命名");
            confirm("");
            awaitToast("名称不能为空");
            menu(0, "重命名");
            confirm("客厅");
            awaitToast("已修改为：客厅");
            assertEquals("客厅", ApiClient.getInstance().getDevices(token).execute().body().getData().getBind().get(0).getTitle());

            // cancel the share, then delete after confirmation: both rows go, the empty view shows
            menu(1, "取消分享");
            awaitToast("您已删除摄像头9999");
            menu(0, "删除设备");
            confirm(null);
            awaitToast("您已删除客厅");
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
            awaitToast("您身份已过期，请重新登录");
            assertEquals(LoginOneKeyActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertEquals("", TokenStore.getInstance().getToken(activity));
        } finally {
            server.stop();
        }
    }
}
