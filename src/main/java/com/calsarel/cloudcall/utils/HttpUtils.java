package com.calsarel.cloudcall.utils;

import com.calsarel.cloudcall.Model.KeyModel;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The key and stamp of a request: stamp is the time in epoch seconds, key the MD5 hex of the
 * signed-in user's token (or the phone or token given) followed by the stamp.
 */
public class HttpUtils {
    public static KeyModel get() {
        return getstr(Constants.token);
    }

    public static KeyModel get(String phone) {
        return getstr(phone);
    }

    public static KeyModel getstr(String token) {
        String stamp = String.valueOf(System.currentTimeMillis() / 1000);
        return new KeyModel(md5(token + stamp), stamp);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
