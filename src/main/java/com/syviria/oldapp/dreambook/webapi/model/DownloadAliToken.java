/*
 * Read-only temporary credential returned by DownloadApi.getAliToken: a key id, a key secret and a
 * security token, plus the expiration kept as the server's string.
 */
package com.syviria.oldapp.dreambook.webapi.model;

/**
 * 下载资源用的临时凭证
 */
public class DownloadAliToken {
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    private String expiration;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public String getExpiration() {
        return expiration;
    }
}
