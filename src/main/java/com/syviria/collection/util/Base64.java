package com.syviria.collection.util;

/**
 * The collection module's name for the Base64 text of request bodies (org.kobjects.base64).
 */
public class Base64 {

    public static String encode(byte[] data) {
        return org.kobjects.base64.Base64.encode(data);
    }
}
