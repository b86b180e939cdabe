/*
 * Tests FamilySelectActivity, which receives an array of phones in "data" and lists only the
 * family members whose phones are not in it. setUp signs in with three members, and open builds
 * the activity with the given phones. One test ticks a row and confirms through the menu. The
 * other passes every phone, so nothing is left to list and the empty view leads to the add screen.
 */
package com.welsania.pglive;

import static com.welsania.Await.await;
import static org.junit.Assert.assertArrayEquals;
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

import standin.server.RestServer;

@RunWith(RobolectricTestRunner.class)
public class FamilySelectActivityTest {
    private RestServer server;

    /** Signed in with three family members. */
    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, so the three members below are the only ones this user
        // has.
        server = new RestServer(0).start();
        ApiClient.setBaseUrl(server.getBaseUrl());
        String token = server.addUser("13800000001", "户主");
        ApiClient.getInstance().addFamily(token, "13900000002", "妈妈").execute();
        ApiClient.getInstance().addFamily(token, "13900000003", "爸爸").execute();
        ApiClient.getInstance().addFamily(token, "13900000004", "姐姐").execute();
        TokenStore.getInstance().saveToken(RuntimeEnvironment.getApplication(), token);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The varargs become a String[] extra under "data"; a call with no arguments would pass an
     * empty array.
     */
    private static FamilySelectActivity open(String... shared) {
        return Robolectric.buildActivity(FamilySelectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FamilySelectActivity.class).putExtra("data", shared)).setup().get();
    }

    @Test
    public void sharedPhonesAreLeftOutAndCheckedOnesReturnWith110() throws Exception {
        FamilySelectActivity activity = open("13900000003");
        FamilySelectFragment fragment = (FamilySelectFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        RecyclerView list = fragment.getRecyclerView();
        // the header and the two members not yet shared to
        await(() -> list.getAdapter().getItemCount() == 3);
        // Measuring and laying out binds the rows, so the view holder lookup below finds position
        // 2.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View second = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("13900000004", ((TextView) second.findViewById(R.id.des)).getText().toString());

        // Ticking the row's checkbox selects that member, and the R.id.selected menu item then
        // returns the checked phones.
        second.findViewById(R.id.checkbox).performClick();
        shadowOf(activity).clickMenuItem(R.id.selected);
        assertTrue(activity.isFinishing());
        assertEquals(110, shadowOf(activity).getResultCode());
        // Only the ticked phone comes back, as a one-element array; the phone that was left out
        // never appears.
        assertArrayEquals(new String[]{"13900000004"}, shadowOf(activity).getResultIntent().getStringArrayExtra("data"));
    }

    @Test
    public void everyoneSharedShowsEmptyViewThatAddsAMember() throws Exception {
        // All three seeded phones are passed, so no member can be listed and the empty view is
        // shown instead.
        FamilySelectActivity activity = open("13900000002", "13900000003", "13900000004");
        FamilySelectFragment fragment = (FamilySelectFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        View empty = fragment.getView().findViewById(R.id.list_empty);
        assertEquals("已邀请全部成员，点击我新增家庭成员！",
                ((TextView) empty.findViewById(R.id.list_empty_text)).getText().toString());
        // Tapping the empty view starts the add screen for a result, and the launched intent is
        // read from the activity's shadow.
        empty.performClick();
        assertEquals(FamilyAddActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
