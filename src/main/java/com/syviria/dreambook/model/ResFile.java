/*
 * Describes one downloadable resource file of a book and what is needed to fetch it. It holds the
 * address, the size and the md5 for checking the file, a download state and a progress value, and
 * the type and publisher that mark shared resources. It also holds an optional shader file and two
 * groups of credential fields. One group is the temporary key pair with a security token and
 * expiry, plus the mAli flag; the other is authorization, channel id, resource number, secret key
 * and sign. Every field is a plain value set and read through accessors, with no checks.
 */
package com.syviria.dreambook.model;

import java.io.Serializable;

/**
 * 资源文件: 书籍文件列表中的一个文件(地址、大小、md5、类型), 以及下载它所需的临时凭证
 */
public class ResFile implements Serializable {
    /**
     * A fixed serialVersionUID keeps saved or passed instances readable while the field list stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 公共资源文件(资源存储类型 2, 放在公共目录, 多本书共用)
     */
    public static final int FILE_TYPE_COMMON = 2;
    /**
     * 公共资源的出版社
     */
    public static final String PUBLISHER_COMMON = "common";

    private String mFileName;
    private String mUrl;
    /**
     * The size is a long, so files larger than 2 GB fit.
     */
    private long mSize;
    private String mMd5;
    /**
     * The file state is an int whose values come from the code that sets it; it starts at 0.
     */
    private int mFileState;
    /**
     * Compare this with FILE_TYPE_COMMON to pick out shared files.
     */
    private int mFileType;
    private String mPublisher;
    /**
     * Progress is a float that starts at 0; this class does not keep it within a range.
     */
    private float mProgress;
    private String mUpdateDate;
    private int mPreviewType;
    private String mResourceId;
    private String mThirdResourceType;
    private String mShaderUrl;
    private String mShaderMd5;
    private long mShaderSize;
    private String mTempAk;
    private String mTempSk;
    private String mSecurityToken;
    /**
     * The expiry is kept as the string that was set; nothing here parses it or compares it with
     * the current time.
     */
    private String mExpiration;
    /**
     * Defaults to false, so a file reads as not using the first credential group until
     * setAli(true).
     */
    private boolean mAli;
    private String mAuthorization;
    private String mChannelId;
    private String mResourceNo;
    private String mSecretKey;
    private String mSign;

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        mSize = size;
    }

    public String getMd5() {
        return mMd5;
    }

    public void setMd5(String md5) {
        mMd5 = md5;
    }

    public int getFileState() {
        return mFileState;
    }

    public void setFileState(int fileState) {
        mFileState = fileState;
    }

    public int getFileType() {
        return mFileType;
    }

    public void setFileType(int fileType) {
        mFileType = fileType;
    }

    public String getPublisher() {
        return mPublisher;
    }

    public void setPublisher(String publisher) {
        mPublisher = publisher;
    }

    public float getProgress() {
        return mProgress;
    }

    public void setProgress(float progress) {
        mProgress = progress;
    }

    public String getUpdateDate() {
        return mUpdateDate;
    }

    public void setUpdateDate(String updateDate) {
        mUpdateDate = updateDate;
    }

    public int getPreviewType() {
        return mPreviewType;
    }

    public void setPreviewType(int previewType) {
        mPreviewType = previewType;
    }

    public String getResourceId() {
        return mResourceId;
    }

    public void setResourceId(String resourceId) {
        mResourceId = resourceId;
    }

    public String getThirdResourceType() {
        return mThirdResourceType;
    }

    public void setThirdResourceType(String thirdResourceType) {
        mThirdResourceType = thirdResourceType;
    }

    public String getShaderUrl() {
        return mShaderUrl;
    }

    public void setShaderUrl(String shaderUrl) {
        mShaderUrl = shaderUrl;
    }

    public void setShaderMd5(String shaderMd5) {
        mShaderMd5 = shaderMd5;
    }

    public void setShaderSize(long shaderSize) {
        mShaderSize = shaderSize;
    }

    public String getTempAk() {
        return mTempAk;
    }

    public void setTempAk(String tempAk) {
        mTempAk = tempAk;
    }

    public String getTempSk() {
        return mTempSk;
    }

    public void setTempSk(String tempSk) {
        mTempSk = tempSk;
    }

    public String getSecurityToken() {
        return mSecurityToken;
    }

    public void setSecurityToken(String securityToken) {
        mSecurityToken = securityToken;
    }

    public void setExpiration(String expiration) {
        mExpiration = expiration;
    }

    public boolean isAli() {
        return mAli;
    }

    public void setAli(boolean ali) {
        mAli = ali;
    }

    public void setAuthorization(String authorization) {
        mAuthorization = authorization;
    }

    public void setChannelId(String channelId) {
        mChannelId = channelId;
    }

    public void setResourceNo(String resourceNo) {
        mResourceNo = resourceNo;
    }

    public void setSecretKey(String secretKey) {
        mSecretKey = secretKey;
    }

    public void setSign(String sign) {
        mSign = sign;
    }

    public String getAuthorization() {
        return mAuthorization;
    }

    public String getChannelId() {
        return mChannelId;
    }

    public String getResourceNo() {
        return mResourceNo;
    }

    public String getSecretKey() {
        return mSecretKey;
    }

    public String getSign() {
        return mSign;
    }
}
