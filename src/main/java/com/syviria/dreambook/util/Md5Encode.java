package com.syviria.dreambook.util;

/**
 * Declares no members, so nothing can be called on it.
 */
public class Md5Encode {
}
