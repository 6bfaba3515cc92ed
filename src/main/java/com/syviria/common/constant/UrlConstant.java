package com.syviria.common.constant;

/**
 * Values the modules share at run time: the swing-egg page address the latest launch ad or
 * banner named, and the on-screen position (X, Y) the homepage tip points at.
 */
public class UrlConstant {

    /**
     * Empty until an ad, banner or menu item names an egg page; callers fall back to
     * URLS.GET_SWING_EGG.
     */
    public static String EGG_URL = "";

    /**
     * Position of the homepage tip's target; 0 means not known yet and the tip is not shown.
     */
    public static int X = 0;
    public static int Y = 0;
}
