/*
 * Robolectric test for the pie chart that MainActivity shows. It starts a local RestServer, points
 * ApiClient at it, seeds scores by type and saves a user token before the activity starts. It then
 * runs the looper until the chart has data. Slices are collected by label, so their order does not
 * matter. The server is stopped in finally even when an assertion fails.
 */
package com.welsania.p2p;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;
import com.welsania.pglive.MainActivity;
import com.welsania.pglive.network.ApiClient;

import common.storage.local.prefs.TokenStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import standin.server.RestServer;

@RunWith(RobolectricTestRunner.class)
public class PenetrationFragmentTest {

    @Test
    public void pieSumsTheServersScoresPerLevel() throws Exception {
        // Port 0 lets the system pick a free port, and getBaseUrl reports the one chosen.
        RestServer server = new RestServer(0).start();
        // Set before the activity exists so that its first request goes to this server.
        ApiClient.setBaseUrl(server.getBaseUrl());
        server.addScore("1", 3);
        server.addScore("2", 5);
        server.addScore("4", 2);
        // The token for the added user is stored in TokenStore before the activity starts, so it
        // is there when the activity looks for one.
        TokenStore.getInstance().saveToken(RuntimeEnvironment.getApplication(), server.addUser("13800000001", "户主"));
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            PieChart pie = activity.findViewById(R.id.pie_chart);
            // Polls up to 250 times at 20 ms, about 5 s. idle() runs posted work without moving
            // the looper clock.
            for (int i = 0; i < 250 && pie.getData() == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // types 1 and 2 are one level: slices of 8 and 2
            PieDataSet slices = pie.getData().getDataSet();
            Map<String, Float> byLevel = new HashMap<>();
            for (int i = 0; i < slices.getEntryCount(); i++) {
                byLevel.put(slices.getEntryForIndex(i).getLabel(), slices.getEntryForIndex(i).getValue());
            }
            // Only two slices: the scores of types 1 and 2 add up to 3 + 5 = 8 under one label,
            // and type 4 gives 2 under the other.
            assertEquals(2, byLevel.size());
            assertEquals(8f, byLevel.get("P2P穿透"), 0f);
            assertEquals(2f, byLevel.get("服务器转发"), 0f);
        } finally {
            server.stop();
        }
    }
}
