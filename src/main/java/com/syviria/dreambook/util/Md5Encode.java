/*
 * Callers share one instance from getsInstance; null input is hashed as the empty string, and the
 * checked exceptions from the digest and encoding lookups are rethrown as IllegalStateException.
 */
package com.syviria.dreambook.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of text (UTF-8), as 32 lower-case hex digits.
 */
public class Md5Encode {
    private static Md5Encode sInstance;

    public static synchronized Md5Encode getsInstance() {
        if (sInstance == null) {
            sInstance = new Md5Encode();
        }
        return sInstance;
    }

    public String stringToMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((text == null ? "" : text).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(32);
            for (byte b : digest) {
                // Each byte becomes two hex digits, high nibble first, and the 0xf mask drops sign
                // bits, so byte -1 gives "ff" and byte 10 keeps its leading zero as "0a".
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
