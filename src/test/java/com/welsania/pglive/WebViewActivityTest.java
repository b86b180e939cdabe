/*
 * Checks that the help, privacy and user-service entry points open WebViewActivity with the right
 * action-bar title and page. Help is reached through MainActivity's menu; the other two use
 * WebViewActivity's static helpers with MainActivity as the context. assertPage builds each
 * started intent into a real activity and reads the last URL its WebView loaded.
 */
package com.welsania.pglive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private static void assertPage(Intent intent, String title, String page) {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals(title, activity.getSupportActionBar().getTitle().toString());
        String url = shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
        // The URL must contain the page name directly followed by "?time=", for example
        // "app_help.html?time=". The URL itself is the failure message.
        assertTrue(url, url.contains(page + "?time="));
    }

    @Test
    public void helpPrivacyAndUserServicePages() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_help);
        assertPage(shadowOf(main).getNextStartedActivity(), "帮助", "app_help.html");

        WebViewActivity.openPrivacy(main);
        assertPage(shadowOf(main).getNextStartedActivity(), "隐私政策", "app_privacy_term.html");
        WebViewActivity.openUserService(main);
        assertPage(shadowOf(main).getNextStartedActivity(), "用户服务协议", "app_service_term.html");
    }
}
