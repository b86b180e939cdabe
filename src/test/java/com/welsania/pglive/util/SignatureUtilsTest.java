/*
 * Pins HmacUtils.sign to a known HMAC-SHA256 answer. It then puts a fixed signature on the app's
 * package in Robolectric's package manager, so that signLoginRequest and signPhoneRequest run
 * against that signature and must give the recorded values.
 */
package com.welsania.pglive.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignatureUtilsTest {

    @Test
    public void requestsAreSignedWithHmacSha256KeyedByTheCertificateDigest() {
        // known answer of HMAC-SHA256, Base64 without the trailing line break
        assertEquals("97yD9DBThCSxMpjmqm+xQ+9NWaFJRhdZl0edvC0aPNg=",
                HmacUtils.sign("key".getBytes(StandardCharsets.UTF_8), "The quick brown fox jumps over the lazy dog"));

        Application app = RuntimeEnvironment.getApplication();
        // Replaces the signatures Robolectric reports for this package before either request is
        // signed.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("3082010a0282010100")};
        assertEquals("Mezqi93E7eLUMB6B9ninC9sH3qLOKp01kzYsPO9idpY=",
                SignatureUtils.signLoginRequest(app, "T1", "CM", 1700000000000L, "1.0", "2.0", "android"));
        assertEquals("3o1R4fbE9RscDfMmcVi8/mCsN3q8mBlW8JfAUduE8ao=",
                SignatureUtils.signPhoneRequest(app, "13800000001", 1700000000000L, "1.0", "2.0", "android"));
    }
}
