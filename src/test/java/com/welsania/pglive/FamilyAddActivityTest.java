/*
 * Drives FamilyAddActivity against a RestServer started fresh for each test, with ApiClient
 * pointed at it. The submit helper stores a token, fills the name and phone fields, taps OK and
 * waits for either a finish or a toast. The single test calls it four times in order, so the
 * second call depends on the member that the first one added.
 */
package com.welsania.pglive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.welsania.pglive.network.ApiClient;

import common.storage.local.prefs.TokenStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.RestServer;

@RunWith(RobolectricTestRunner.class)
public class FamilyAddActivityTest {
    private RestServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 is passed, so the test reads the server's actual address back from getBaseUrl and
        // never assumes one.
        server = new RestServer(0).start();
        ApiClient.setBaseUrl(server.getBaseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private FamilyAddActivity submit(String token, String name, String phone) throws InterruptedException {
        // The token is saved before the activity is built, so the request sent on OK carries it;
        // the last call in the test passes "" to act signed out.
        TokenStore.getInstance().saveToken(RuntimeEnvironment.getApplication(), token);
        FamilyAddActivity activity = Robolectric.buildActivity(FamilyAddActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editName)).setText(name);
        ((EditText) activity.findViewById(R.id.editPhone)).setText(phone);
        // Clearing the toasts here makes the wait loop below react only to a toast raised by this
        // click, not to one left from an earlier submit.
        ShadowToast.reset();
        activity.findViewById(R.id.btnOK).performClick();
        // Waits at most 250 × 20 ms = 5 seconds and idles the main looper each round so the
        // response callback posted there can run; it returns early on a finish or a toast and
        // asserts nothing itself.
        for (int i = 0; i < 250 && !activity.isFinishing() && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void addedThenExistingMemberThenErrors() throws Exception {
        // addUser returns the token that every later submit sends.
        String token = server.addUser("13800000001", "户主");

        FamilyAddActivity added = submit(token, "妈妈", "13900000002");
        assertTrue(added.isFinishing());
        assertEquals(200, shadowOf(added).getResultCode());
        assertEquals("13900000002", shadowOf(added).getResultIntent().getStringExtra("phone"));

        // the same phone again: 418 closes the screen too, carrying the server's message
        FamilyAddActivity existing = submit(token, "妈妈", "13900000002");
        assertEquals(418, shadowOf(existing).getResultCode());
        assertEquals("该成员已存在", shadowOf(existing).getResultIntent().getStringExtra("message"));

        // other codes keep the screen open and show the message: no phone, then no token (405)
        FamilyAddActivity empty = submit(token, "爸爸", "");
        assertFalse(empty.isFinishing());
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        FamilyAddActivity signedOut = submit("", "爸爸", "13900000003");
        assertFalse(signedOut.isFinishing());
        assertEquals("身份已过期，请重新登录", ShadowToast.getTextOfLatestToast());
    }
}
