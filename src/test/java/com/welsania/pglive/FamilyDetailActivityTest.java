/*
 * Checks that FamilyDetailActivity deletes the member passed in its "data" extra and reports the
 * outcome by toast. The test seeds one member through ApiClient and saves the token before any
 * screen opens. It then calls delete twice on the same member, so the second call meets the
 * server's refusal. The server is started inside the test, and the finally block stops it even
 * when an assertion fails.
 */
package com.welsania.pglive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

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
public class FamilyDetailActivityTest {

    private static FamilyDetailActivity delete() throws InterruptedException {
        // The extra is a JSON object whose phone matches the member seeded in the test, and that
        // member is the one the delete targets.
        Intent intent = new Intent().putExtra("data", "{\"name\":\"妈妈\",\"phone\":\"13900000002\"}");
        FamilyDetailActivity activity = Robolectric.buildActivity(FamilyDetailActivity.class, intent).setup().get();
        ShadowToast.reset();
        activity.findViewById(R.id.btnDelete).performClick();
        // Only a toast ends the wait, because a refused delete leaves the screen open; the cap is
        // 250 × 20 ms = 5 seconds.
        for (int i = 0; i < 250 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void deletesTheMemberThenReportsAFailure() throws Exception {
        RestServer server = new RestServer(0).start();
        ApiClient.setBaseUrl(server.getBaseUrl());
        String token = server.addUser("13800000001", "户主");
        ApiClient.getInstance().addFamily(token, "13900000002", "妈妈").execute();
        TokenStore.getInstance().saveToken(RuntimeEnvironment.getApplication(), token);
        try {
            FamilyDetailActivity deleted = delete();
            assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
            assertEquals(200, shadowOf(deleted).getResultCode());
            // Asks the server itself for the list, so the check covers the deletion and not just
            // what the UI shows.
            assertEquals(0, ApiClient.getInstance().getFamilies(token).execute().body().getData().size());

            // already gone: the server refuses and the screen stays
            FamilyDetailActivity failed = delete();
            assertEquals("删除失败", ShadowToast.getTextOfLatestToast());
            assertFalse(failed.isFinishing());
        } finally {
            server.stop();
        }
    }
}
