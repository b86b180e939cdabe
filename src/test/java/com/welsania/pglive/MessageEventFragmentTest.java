/*
 * Checks MessageEventFragment in MainActivity with two events on a bound camera. Rows come newest
 * first with an unread dot, a media event opens the online player, a plain one shows a dialog, and
 * both get marked read on the server. The last part reloads against a second, empty RestServer and
 * checks that the failed reload still stops the refresh spinner. The dot helper lays out the list
 * and returns a row's status view.
 */
package com.welsania.pglive;

import static com.welsania.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welsania.pglive.network.ApiClient;
import com.welsania.pglive.util.DateUtils;

import common.storage.local.prefs.TokenStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import standin.server.RestServer;

@RunWith(RobolectricTestRunner.class)
public class MessageEventFragmentTest {

    /**
     * Lays the list out again on every call, so rows that were rebound after an update are found
     * by their position.
     */
    private static View dot(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.statusView);
    }

    @Test
    public void mediaOpensThePlayerOtherShowsADialogAndBothAreMarkedRead() throws Exception {
        RestServer server = new RestServer(0).start();
        ApiClient.setBaseUrl(server.getBaseUrl());
        String token = server.addUser("13800000001", "户主");
        server.markBound("SN00012345", token);
        // The two events are 60 seconds apart; the later one, added with true, is expected at
        // position 0 and is the one that opens the player.
        server.addEvent("SN00012345", "设备上线", "摄像头已连接", false, new Date(1_700_000_000_000L));
        server.addEvent("SN00012345", "移动侦测", "画面有变化", true, new Date(1_700_000_060_000L));
        TokenStore.getInstance().saveToken(RuntimeEnvironment.getApplication(), token);
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            MessageEventFragment fragment = null;
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof MessageEventFragment) {
                    fragment = (MessageEventFragment) f;
                }
            }
            RecyclerView list = fragment.getRecyclerView();
            await(() -> list.getAdapter().getItemCount() == 2);
            assertEquals(View.VISIBLE, dot(list, 0).getVisibility());
            TextView date = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvDate);
            // The row's date is compared with DateUtils' own output, so the check holds whatever
            // format that uses.
            assertEquals(DateUtils.formatDate(new Date(1_700_000_060_000L)), date.getText().toString());

            // newest first: the video opens the online player with the event, and its dot goes
            list.findViewHolderForAdapterPosition(0).itemView.performClick();
            Intent player = shadowOf(activity).getNextStartedActivity();
            assertEquals(PlayBackCloudPlayerOnlineActivity.class.getName(), player.getComponent().getClassName());
            assertTrue(player.getStringExtra("json").contains("移动侦测"));
            // The dot becomes INVISIBLE, not GONE, once the read is applied.
            await(() -> dot(list, 0).getVisibility() == View.INVISIBLE);

            // a message without media shows its text in a dialog
            list.findViewHolderForAdapterPosition(1).itemView.performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            await(() -> dot(list, 1).getVisibility() == View.INVISIBLE);
            // Reading the events back from the server checks that the read was sent there and not
            // only shown in the list.
            assertTrue(ApiClient.getInstance().getMessageEvents(token, 0, 30).execute().body().getData().get(1).isRead());

            // a reload with the spinner on, as a pull starts it (the empty view's action is the same
            // reload), from a server that no longer knows the session: its 405 still ends the spinner
            RestServer restarted = new RestServer(0).start();
            ApiClient.setBaseUrl(restarted.getBaseUrl());
            SwipeRefreshLayout pull = fragment.getView().findViewById(R.id.list_refresh);
            pull.setRefreshing(true);
            // onEmptyAction is called directly with the spinner forced on, and the wait passes
            // only if the failure path turns the spinner off.
            fragment.onEmptyAction();
            await(() -> !pull.isRefreshing());
            // Only the restarted server is stopped here; the finally block stops the first one.
            restarted.stop();
        } finally {
            server.stop();
        }
    }
}
