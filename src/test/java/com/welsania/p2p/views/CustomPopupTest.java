/*
 * Checks that CustomPopup.Builder applies its settings when build is called. Dimming is applied to
 * the host window's alpha at build time and restored by dismiss. Outside-touchable maps onto
 * focusability. Content set as a view never reaches the listener, and a missing content view is
 * refused.
 */
package com.welsania.p2p.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomPopupTest {
    /**
     * setup takes the activity through its lifecycle so its window exists, since the popup dims
     * that window.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void dimLastsUntilDismissAndFocusFollowsOutsideTouch() {
        TextView content = new TextView(activity);
        CustomPopup popup = new CustomPopup.Builder(activity)
                .setContentView(content)
                .setDimAmount(0.5f)
                .setOutsideTouchable(false)
                .setListener((view, layoutId) -> {
                    throw new AssertionError("only layout-id content is reported");
                })
                .build();
        assertSame(content, popup.getContentView());
        // setOutsideTouchable(false) leaves the popup unfocusable as well.
        assertFalse(popup.isFocusable());
        // The dim is already applied after build, before showAtLocation: window alpha equals the
        // 0.5 passed in.
        assertEquals(0.5f, activity.getWindow().getAttributes().alpha, 0f);
        popup.showAtLocation(activity.getWindow().getDecorView(), 0, 0, 0);
        popup.dismiss();
        // dismiss puts the window alpha back to fully opaque.
        assertEquals(1f, activity.getWindow().getAttributes().alpha, 0f);
    }

    @Test(expected = IllegalArgumentException.class)
    public void buildingWithoutContentFails() {
        // build with no content view throws IllegalArgumentException.
        new CustomPopup.Builder(activity).build();
    }
}
