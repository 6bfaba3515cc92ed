package com.syviria.collection;

/**
 * The QQ group the server's "android_qq_group" setting names: its key and the address that joins
 * it.
 */
public class OneKeyJoinQQGroupManager {

    private static OneKeyJoinQQGroupManager instance;

    private String key;
    private String valueUrl;

    public static synchronized OneKeyJoinQQGroupManager getInstance() {
        if (instance == null) {
            instance = new OneKeyJoinQQGroupManager();
        }
        return instance;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValueUrl(String valueUrl) {
        this.valueUrl = valueUrl;
    }
}
