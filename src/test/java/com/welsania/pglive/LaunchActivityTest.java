/*
 * Covers LaunchActivity's start-up paths: a consent dialog on first run, a delayed move to the
 * main screen when consent and a token are stored, closing when consent is refused, and a toast
 * when one-key login is unavailable. Every test starts signed out, and tests that need consent
 * already given set it through PrivacyPrefs first. The helper findLinkText searches the dialog's
 * view tree for the text that holds the clickable links.
 */
package com.welsania.pglive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.welsania.pglive.util.PrivacyPrefs;

import cn.jiguang.verifysdk.api.JVerificationInterface;

import common.storage.local.prefs.TokenStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signedOut() {
        // Clearing the token before each test keeps a token saved elsewhere from changing which
        // screen LaunchActivity picks.
        TokenStore.getInstance().clearToken(app);
    }

    @Test
    public void firstRunAsksConsentWithLinksThenOpensLogin() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        TextView message = findLinkText(dialog.getWindow().getDecorView());
        Spanned text = (Spanned) message.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The second link is the one expected to open the privacy page, as the title check below
        // confirms; the message view is passed to its click.
        links[1].onClick(message);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(activity.getString(R.string.privacy), page.getStringExtra("title"));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's work may be posted to the main looper, so the looper is idled
        // before consent and navigation are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new PrivacyPrefs().isPrivacyAccepted(app));
        assertEquals(LoginOneKeyActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storedTokenLeadsToMainAfterTheSplash() {
        new PrivacyPrefs().setPrivacyAccepted(app);
        TokenStore.getInstance().saveToken(app, "Bearer t1");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Nothing has started right after setup; advancing the main looper clock by 2 seconds lets
        // the delayed move to MainActivity run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusingConsentCloses() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void oneKeyLoginUnsupportedShowsToast() {
        new PrivacyPrefs().setPrivacyAccepted(app);
        // Turning verification off makes LaunchActivity's start-up check find one-key login
        // unsupported; the finally turns it back on so later tests start with it enabled.
        JVerificationInterface.setVerifyEnable(false);
        try {
            Robolectric.buildActivity(LaunchActivity.class).setup();
            assertEquals("不支持本机号码一键登录", ShadowToast.getTextOfLatestToast());
        } finally {
            JVerificationInterface.setVerifyEnable(true);
        }
    }

    /**
     * Depth-first search that returns the first TextView whose text carries a ClickableSpan, or
     * null when the tree has none.
     */
    private static TextView findLinkText(View view) {
        if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned
                && ((Spanned) ((TextView) view).getText()).getSpans(0, 1000, ClickableSpan.class).length > 0) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findLinkText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
