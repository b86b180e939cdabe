/*
 * Checks sharing a device with a family member from ShareByDeviceActivity against a local
 * RestServer. The member is added through the API beforehand. Tapping the empty view starts family
 * selection, and a selection result (request 16, result 110) shares with the chosen phones.
 * Deleting from the detail activity (request 17) reloads the list, which is empty again. Results
 * are delivered by calling the fragment's onActivityResult directly, because Robolectric only
 * records the started activity and never returns a result from it.
 */
package com.welsania.pglive;

import static com.welsania.Await.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.welsania.pglive.network.ApiClient;

import common.storage.local.prefs.TokenStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.RestServer;

@RunWith(RobolectricTestRunner.class)
public class ShareByDeviceActivityTest {

    @Test
    public void shareToChosenPhonesThenDeleteFromDetail() throws Exception {
        RestServer server = new RestServer(0).start();
        ApiClient.setBaseUrl(server.getBaseUrl());
        String token = server.addUser("13800000001", "户主");
        server.markBound("SN00012345", token);
        ApiClient.getInstance().addFamily(token, "13900000002", "妈妈").execute();
        TokenStore.getInstance().saveToken(RuntimeEnvironment.getApplication(), token);
        try {
            ShareByDeviceActivity activity = Robolectric.buildActivity(ShareByDeviceActivity.class,
                    new Intent().putExtra("deviceId", "SN00012345")).setup().get();
            ShareByDeviceFragment fragment = (ShareByDeviceFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
            View empty = fragment.getView().findViewById(R.id.list_empty);
            // Waits for the first load to finish with no shares, at which point the empty view is
            // shown.
            await(() -> empty.getVisibility() == View.VISIBLE);

            // the empty view opens the family selection, leaving out no one yet
            empty.performClick();
            Intent select = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(FamilySelectActivity.class.getName(), select.getComponent().getClassName());
            // An empty "data" array: no phone is excluded from the selection yet.
            assertArrayEquals(new String[0], select.getStringArrayExtra("data"));

            // nobody chosen: the server's message; one phone chosen: shared and the list reloads
            fragment.onActivityResult(16, 110, new Intent().putExtra("data", new String[0]));
            await(() -> "请选择分享对象".equals(ShadowToast.getTextOfLatestToast()));
            fragment.onActivityResult(16, 110, new Intent().putExtra("data", new String[]{"13900000002"}));
            RecyclerView list = fragment.getRecyclerView();
            // After sharing with one phone the adapter reports 2 items. The row opened below is at
            // position 1.
            await(() -> list.getAdapter().getItemCount() == 2);
            // Measure and layout create view holders, so findViewHolderForAdapterPosition does not
            // return null.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);

            // the row opens its detail, whose delete reports back and the list reloads empty
            list.findViewHolderForAdapterPosition(1).itemView.performClick();
            Intent detailIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertTrue(detailIntent.getStringExtra("data").contains("妈妈"));
            // The detail activity is built from the intent the row started, as the system would
            // do.
            ShareByDeviceDetailActivity detail = Robolectric.buildActivity(ShareByDeviceDetailActivity.class, detailIntent).setup().get();
            detail.findViewById(R.id.btnDelete).performClick();
            await(detail::isFinishing);
            // The detail must finish with resultDeletedCode. That code is then passed back with
            // request 17 so the fragment reloads.
            assertEquals(ShareByDeviceDetailActivity.resultDeletedCode, shadowOf(detail).getResultCode());
            fragment.onActivityResult(17, ShareByDeviceDetailActivity.resultDeletedCode, null);
            await(() -> empty.getVisibility() == View.VISIBLE);
        } finally {
            server.stop();
        }
    }
}
