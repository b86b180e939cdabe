/*
 * Tests LoginOneKeyActivity's one-key login against a RestServer started for each test, and
 * reaches the screen the way a first run does, through the consent dialog on LaunchActivity.
 * Before each test the token is cleared and the package is given a signing certificate, which the
 * login request is signed with. loginAndWait taps the login button, waits for a finish or a toast,
 * and returns the next started intent, or null when none started.
 */
package com.welsania.pglive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.welsania.pglive.network.ApiClient;

import common.storage.local.prefs.TokenStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.RestServer;

@RunWith(RobolectricTestRunner.class)
public class LoginOneKeyActivityTest {
    private RestServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new RestServer(0).start();
        ApiClient.setBaseUrl(server.getBaseUrl());
        app = RuntimeEnvironment.getApplication();
        TokenStore.getInstance().clearToken(app);
        // the signing certificate an installed app has; the login request is signed with it
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("3082010a0282010100")};
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A first run: consent given on the launch screen, in this process, opens the login screen. */
    private LoginOneKeyActivity openAfterConsent() {
        // Building LaunchActivity and accepting its dialog yields the login screen's intent, which
        // is then used to build LoginOneKeyActivity as it would start after consent.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return Robolectric.buildActivity(LoginOneKeyActivity.class, shadowOf(launch).getNextStartedActivity()).setup().get();
    }

    private Intent loginAndWait(LoginOneKeyActivity activity) throws InterruptedException {
        ShadowToast.reset();
        activity.findViewById(R.id.btnLogin).performClick();
        // Waits at most 250 × 20 ms = 5 seconds and idles the main looper so the login callback
        // can finish the activity or show a toast.
        for (int i = 0; i < 250 && !activity.isFinishing() && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void oneKeyLoginStoresTokenAndOpensMain() throws Exception {
        // The server will report this phone for the login, which is what lets it succeed.
        server.setLoginPhone("13800000009");
        LoginOneKeyActivity activity = openAfterConsent();
        Intent next = loginAndWait(activity);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        String token = TokenStore.getInstance().getToken(app);
        // If the prefix check fails, the token itself is used as the failure message.
        assertTrue(token, token.startsWith("Bearer tk-"));
        // versionName "." versionCode from the manifest
        assertEquals("1.0.1", server.getLoginAppVersion());
    }

    @Test
    public void refusedLoginShowsServerMessage() throws Exception {
        // With no phone set, the server refuses the login, and its message is the text the toast
        // is expected to show.
        server.setLoginPhone(null);
        LoginOneKeyActivity activity = openAfterConsent();
        assertNull(loginAndWait(activity));
        assertFalse(activity.isFinishing());
        assertEquals("无法获取本机号码，请使用其他方式登录", ShadowToast.getTextOfLatestToast());
        // A refused login stores nothing, so the token is still the one cleared in setUp.
        assertEquals("", TokenStore.getInstance().getToken(app));
    }
}
