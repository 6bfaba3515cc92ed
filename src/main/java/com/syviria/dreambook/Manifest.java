/*
 * Holds the name of the app's custom JPush message permission as a constant.
 */
package com.syviria.dreambook;

/**
 * 自定义权限
 *
 */
public final class Manifest {

    public static final class permission{
        public static final String JPUSH_MESSAGE = "com.syviria.dreambook.permission.JPUSH_MESSAGE";
    }
}
