/*
 * Two string encoders over UTF-8 bytes: Base64 without line breaks, and MD5 as hex.
 */
package com.weldeno.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CryptionUtil {

    public static String enBase64(String str) {
        return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes.
     */
    public static String encodeMd5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff maps a negative byte into 0..255, and %02x keeps leading
                // zeros. For example, byte -1 gives "ff" and 10 gives "0a", for 32 characters in
                // all.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
