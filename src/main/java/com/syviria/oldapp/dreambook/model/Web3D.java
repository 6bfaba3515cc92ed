/*
 * Adds a single url field, with getter and setter, to everything inherited from Website.
 */
package com.syviria.oldapp.dreambook.model;

import com.syviria.dreambook.model.Website;

/**
 * 3D 网页动作: 网页动作加上资源地址
 */
public class Web3D extends Website {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
