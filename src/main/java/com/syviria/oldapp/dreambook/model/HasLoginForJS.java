/*
 * User info handed to the web page on login. The field names match the page's parameter names, and
 * vip is kept as a string.
 */
package com.syviria.oldapp.dreambook.model;

/**
 * 登录后交给网页(JS hasLogin)的用户信息: userId、deviceId、deviceUnique、vip, 名字同 UrlConfig 的参数
 */
public class HasLoginForJS {
    private int userId;
    private String deviceId;
    private String deviceUnique;
    private String vip;

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceUnique(String deviceUnique) {
        this.deviceUnique = deviceUnique;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }
}
