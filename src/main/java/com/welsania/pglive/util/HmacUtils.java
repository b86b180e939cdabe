/*
 * Computes an HMAC-SHA256 of a UTF-8 string and returns it Base64 encoded, or null if the
 * algorithm or key is rejected.
 */
package com.welsania.pglive.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacUtils {
    public static String sign(byte[] key, String data) {
        SecretKeySpec secretKey = new SecretKeySpec(key, "HmacSHA256");
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(secretKey);
            byte[] hmacData = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
            // DEFAULT appends a line break, which trim removes, so the 32-byte MAC becomes a
            // 44-character string.
            String sign = Base64.encodeToString(hmacData, Base64.DEFAULT);
            return sign.trim();
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
        }
        return null;
    }
}
