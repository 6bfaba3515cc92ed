package com.syviria.dreambook.util;

import java.nio.charset.Charset;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The protocol's encoding of request parameters, the "mxr-key" header and the "Body" of answers.
 * encryption gives the cipher bytes (callers Base64 them); decryption takes that Base64 text and
 * gives the plain text back. AES/CBC/PKCS5 with the app's key; the backend uses this same class.
 */
public class Cryption {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final byte[] KEY = "mxr.dreambook.k1".getBytes(UTF8);
    private static final byte[] IV = "mxr.dreambook.iv".getBytes(UTF8);

    /**
     * @param content   plain text
     * @param isEncrypt true: AES with the app's key; false: the text's UTF-8 bytes as they are
     */
    public static byte[] encryption(String content, boolean isEncrypt) {
        if (content == null) {
            content = "";
        }
        byte[] data = content.getBytes(UTF8);
        if (!isEncrypt) {
            return data;
        }
        try {
            return cipher(Cipher.ENCRYPT_MODE).doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** encryption as one line of Base64 text. */
    public static String encryptionToStr(String content, boolean isEncrypt) {
        return Base64.getEncoder().encodeToString(encryption(content, isEncrypt));
    }

    /** Base64 text of encryption(..., true) back to the plain text; "" when it is not such text. */
    public static String decryption(String content) {
        if (content == null || content.length() == 0) {
            return "";
        }
        try {
            byte[] data = Base64.getMimeDecoder().decode(content);
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(data), UTF8);
        } catch (Exception e) {
            return "";
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }
}
