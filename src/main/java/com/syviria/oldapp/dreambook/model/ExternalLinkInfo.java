/*
 * The book GUID and type key carried by an external link that opens the app.
 */
package com.syviria.oldapp.dreambook.model;

/**
 * 从外部链接打开应用时带的书 GUID 和类型(key)
 */
public class ExternalLinkInfo {
    private String mGuid;
    private String mKey;

    public String getGuid() {
        return mGuid;
    }

    public void setGuid(String guid) {
        mGuid = guid;
    }

    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        mKey = key;
    }
}
