package com.syviria.dreambook.util;

/**
 * The dreambook root's names for the protocol encoding (Cryption).
 */
public class ResponseDecoder {

    public static String decode(String content) {
        return Cryption.decryption(content);
    }

    public static String decrypt(String content) {
        return Cryption.decryption(content);
    }

    public static byte[] encrypt(String content, boolean isEncrypt) {
        return Cryption.encryption(content, isEncrypt);
    }

    public static byte[] encode(String content, boolean isEncrypt) {
        return Cryption.encryption(content, isEncrypt);
    }

    public static byte[] encodeToBytes(String content, boolean isEncrypt) {
        return Cryption.encryption(content, isEncrypt);
    }

    /** A time taken from an answer, encoded (as one line of text) to go back as a request parameter. */
    public static String decodeTime(String time, boolean isEncrypt) {
        return Cryption.encryptionToStr(time, isEncrypt);
    }
}
