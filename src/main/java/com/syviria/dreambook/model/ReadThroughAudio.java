package com.syviria.dreambook.model;

/**
 * 跟读(连续朗读)的音频
 */
public class ReadThroughAudio extends Audio {
}
