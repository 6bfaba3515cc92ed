package com.syviria.dreambook.common;

/**
 * 翻页设置: 翻页动画时长(毫秒), 0 或更小表示不播放动画直接翻页
 */
public class FlipConfig {
    public static int animDuration = 300;
}
