package com.syviria.collection.util;

/**
 * The collection module's name for the protocol's encoding: the one in util.Cryption.
 */
public class Cryption {

    public static byte[] encryption(String content, boolean isEncrypt) {
        return com.syviria.dreambook.util.Cryption.encryption(content, isEncrypt);
    }
}
