package com.syviria.dreambook.model;

/**
 * 专区按钮: 打开书城专区的 3D 按钮(不计阅读次数)
 */
public class Button3DZone extends Button3D {
}
