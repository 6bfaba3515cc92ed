// Small replacement for kobjects' Base64: standard Base64 text of bytes, handed on to android.util.Base64.
package org.kobjects.base64;

public class Base64 {
    /** The Base64 text (standard alphabet, padded, no line breaks) of {@code data}. */
    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
