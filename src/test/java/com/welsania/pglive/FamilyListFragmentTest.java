/*
 * Exercises FamilyListFragment inside FamilyActivity opened with type "list", against a RestServer
 * started for each test. One test walks the states in order: the empty view with no members, then
 * a reload after two members are added through ApiClient, then taps on the header and on a member
 * row. getNextStartedActivityForResult consumes the intent it returns, so each check sees only the
 * launch made by the tap just before it.
 */
package com.welsania.pglive;

import static com.welsania.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsania.pglive.network.ApiClient;

import common.storage.local.prefs.TokenStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.server.RestServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FamilyListFragmentTest {
    private RestServer server;

    @Before
    public void setUp() throws Exception {
        server = new RestServer(0).start();
        ApiClient.setBaseUrl(server.getBaseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void emptyViewUntilMembersThenHeaderAndRows() throws Exception {
        String token = server.addUser("13800000001", "户主");
        TokenStore.getInstance().saveToken(RuntimeEnvironment.getApplication(), token);
        FamilyActivity activity = Robolectric.buildActivity(FamilyActivity.class,
                new Intent().putExtra("type", "list")).setup().get();
        // The cast assumes that FamilyActivity places a FamilyListFragment in R.id.content when
        // the type is "list".
        FamilyListFragment fragment = (FamilyListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        View empty = fragment.getView().findViewById(R.id.list_empty);

        // no members: the empty view shows the fragment's text, and a tap opens the add screen
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("暂无家庭成员，点击我开始邀请！", ((TextView) empty.findViewById(R.id.list_empty_text)).getText().toString());
        empty.performClick();
        assertEquals(FamilyAddActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // two members added, result 200 reloads: header at 0, members from 1, empty view gone
        ApiClient.getInstance().addFamily(token, "13900000002", "妈妈").execute();
        ApiClient.getInstance().addFamily(token, "13900000003", "爸爸").execute();
        // Feeds the fragment result code 200 directly, with request code 12 and no data, which is
        // what the add screen sets on success; the test relies on this to trigger the reload.
        fragment.onActivityResult(12, 200, null);
        // Three items means the header row at 0 plus the two members, so item 2 is the second
        // member added.
        await(() -> fragment.getFamilyAdapter().getItemCount() == 3);
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals("爸爸", fragment.getFamilyAdapter().getItem(2).getName());
        // indexOf returning 2 for item 2 checks that the adapter counts the header when it maps an
        // item back to its position.
        assertEquals(2, fragment.getFamilyAdapter().indexOf(fragment.getFamilyAdapter().getItem(2)));

        // the header row opens the add screen, a member row its detail
        RecyclerView list = fragment.getRecyclerView();
        // Measuring and laying out at 1080 × 1920 makes the RecyclerView bind its view holders,
        // which findViewHolderForAdapterPosition needs in order to return them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(FamilyAddActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FamilyDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the member as a string under "data"; only its phone is
        // checked.
        assertTrue(detail.getStringExtra("data").contains("13900000003"));
    }
}
