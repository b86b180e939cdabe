/*
 * Signs login-related requests by hashing the app's signing certificate with SHA-256 and using
 * that digest as the key for an HMAC over a query-style string of the request fields. Both sign
 * methods build their string in a fixed order. They return null if either the digest or the HMAC
 * cannot be produced.
 */
package com.welsania.pglive.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignatureUtils {
    // SHA-256 of the app's first signing certificate, used as the HMAC key.
    private static byte[] getSignatureDigest(Context context) {
        try {
            PackageInfo info;
            PackageManager pm = context.getPackageManager();
            info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            byte[] signature = info.signatures[0].toByteArray();
            // The algorithm name is given as SHA256; if it is not found, this returns null, and
            // both sign methods then return null.
            MessageDigest md = MessageDigest.getInstance("SHA256");
            return md.digest(signature);
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String signPhoneRequest(Context context, String phone, long timestamp, String version, String p2pVersion, String platforms) {
        byte[] digest = getSignatureDigest(context);
        if (digest != null) {
            // Values are joined as they are, so a null phone becomes the text null; for example,
            // phone 123 and timestamp 1000 start the string as phone=123&timestamp=1000&appId=.
            String data = "phone=" + phone + "&timestamp=" + timestamp + "&appId=" + context.getPackageName() +
                    "&appVersion=" + version +
                    "&p2pVersion=" + p2pVersion + "&platforms=" + platforms;
            return HmacUtils.sign(digest, data);
        }
        return null;
    }

    public static String signLoginRequest(Context context, String loginToken, String operator,
                                          long timestamp, String version, String p2pVersion, String platforms) {
        byte[] digest = getSignatureDigest(context);
        if (digest != null) {
            // The field order and separators are part of the signed bytes, so reordering them
            // gives a different signature.
            String data = "loginToken=" + loginToken + "&operator=" + operator + "&timestamp=" + timestamp +
                    "&appId=" + context.getPackageName() + "&appVersion=" + version +
                    "&p2pVersion=" + p2pVersion + "&platforms=" + platforms;
            return HmacUtils.sign(digest, data);
        }
        return null;
    }
}
