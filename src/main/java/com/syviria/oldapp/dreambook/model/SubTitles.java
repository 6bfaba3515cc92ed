package com.syviria.oldapp.dreambook.model;

/**
 * 字幕: 一个 marker 的第 index 段文字(txt 文件)和对应的视频, 以及播放进度
 */
public class SubTitles {
    public int index;
    public String txt;
    public String video;
    /**
     * 视频总时长和当前进度(毫秒)
     */
    public int totleTime;
    public int proTime;
    /**
     * 1 播放中, 2 暂停
     */
    public int playType;
}
