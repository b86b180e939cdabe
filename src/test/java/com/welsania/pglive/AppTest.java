/*
 * Checks the staged start-up in App.onCreate. Without privacy consent only the SDK and the
 * database come up. With consent, sign-in initialisation runs. The debuggable flag decides
 * Logger.debugMode and whether ActivityTracker becomes the default uncaught-exception handler.
 * Robolectric runs onCreate once before each test, and the second test calls it again after
 * changing consent and flags.
 */
package com.welsania.pglive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;

import com.tencent.bugly.crashreport.CrashReport;
import com.welsania.p2p.support.Logger;
import com.welsania.pglive.activity.ActivityTracker;
import com.welsania.pglive.util.PrivacyPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import p2p.sdk.core.client.SdkInitializer;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private final App app = (App) RuntimeEnvironment.getApplication();
    /**
     * The handler is captured when the test object is built, before any onCreate called here, and
     * restored after each test so the tracker does not leak into other tests.
     */
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    private static boolean signInInitialised() {
        // Sign-in is seen only through the "MyApp" log line that begins with the init code 8000.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MyApp")) {
            if (item.msg.startsWith("[init] code = 8000")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startWithoutConsentOpensSdkAndDatabaseOnly() {
        assertTrue(SdkInitializer.isInitialized());
        assertFalse(Logger.debugMode);
        assertTrue(app.getDatabasePath("welsania-db").exists());
        assertFalse(Thread.getDefaultUncaughtExceptionHandler() instanceof ActivityTracker);
        assertFalse(signInInitialised());
    }

    @Test
    public void consentStartsSignInAndOutsideDebugTheCrashReporting() {
        new PrivacyPrefs().setPrivacyAccepted(app);
        // The flag is set on the application's own ApplicationInfo, which onCreate reads on its
        // next call.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        app.onCreate();
        assertTrue(Logger.debugMode);
        assertTrue(signInInitialised());
        // In a debuggable build the tracker is not installed, even with consent.
        assertFalse(Thread.getDefaultUncaughtExceptionHandler() instanceof ActivityTracker);

        // a release build: the crash SDK (kept on loopback) and the tracker come in
        CrashReport.setServerUrl("http://127.0.0.1:9/");
        // Clearing the flag before the second onCreate takes the release branch, which starts
        // crash reporting and sets the tracker.
        app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        app.onCreate();
        assertEquals(false, Logger.debugMode);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ActivityTracker);
    }
}
