// Small replacement for OkGo's Progress: the state of one download task.
package com.lzy.okgo.model;

public class Progress {
    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int LOADING = 2;
    public static final int PAUSE = 3;
    public static final int ERROR = 4;
    public static final int FINISH = 5;

    public String tag;
    public String url;
    public String folder;
    public String filePath;
    public String fileName;
    /** Done part, 0 to 1. */
    public float fraction;
    public long totalSize = -1;
    public long currentSize;
    public int status = NONE;
    public int priority;
    public Throwable exception;

    @Override
    public String toString() {
        return "Progress{" + tag + ", status " + status + ", " + currentSize + "/" + totalSize + ", " + filePath + "}";
    }
}
