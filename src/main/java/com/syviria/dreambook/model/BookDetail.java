/*
 * Plain data holder for the older book detail: resource package URLs (xml, marker, model, others),
 * preview picture, description, purchase URL, size, name, id and publisher. Getters and setters
 * store values as given, and no field is derived from another.
 */
package com.syviria.dreambook.model;

/**
 * 旧版书籍详情: 书的各资源包地址(xml、marker、模型、其他)、预览图、描述、购买地址、大小和上传人
 */
public class BookDetail {
    private String mBookDetailId;
    private String mBookDetailName;
    /**
     * A long, so sizes beyond the int range fit; this class fixes no unit.
     */
    private long mBookDetailSize;
    private String mBookDesc;
    private String mBookMailURL;
    /**
     * The four package URLs are independent strings; any of them is null until its setter is
     * called.
     */
    private String mMarkerURL;
    private String mModelURL;
    private String mOthersURL;
    private String mPreViewPagePic;
    /**
     * Set and read on its own like the other URLs; nothing checks that they fit together.
     */
    private String mXmlURL;
    /**
     * Per the class comment, the uploader of the book; stored as given.
     */
    private String mPublisher;

    public String getBookDetailId() {
        return mBookDetailId;
    }

    public void setBookDetailId(String bookDetailId) {
        mBookDetailId = bookDetailId;
    }

    public String getBookDetailName() {
        return mBookDetailName;
    }

    public void setBookDetailName(String bookDetailName) {
        mBookDetailName = bookDetailName;
    }

    public long getBookDetailSize() {
        return mBookDetailSize;
    }

    public void setBookDetailSize(long bookDetailSize) {
        mBookDetailSize = bookDetailSize;
    }

    public String getBookDesc() {
        return mBookDesc;
    }

    public void setBookDesc(String bookDesc) {
        mBookDesc = bookDesc;
    }

    public String getBookMailURL() {
        return mBookMailURL;
    }

    public void setBookMailURL(String bookMailURL) {
        mBookMailURL = bookMailURL;
    }

    public String getMarkerURL() {
        return mMarkerURL;
    }

    public void setMarkerURL(String markerURL) {
        mMarkerURL = markerURL;
    }

    public String getModelURL() {
        return mModelURL;
    }

    public void setModelURL(String modelURL) {
        mModelURL = modelURL;
    }

    public String getOthersURL() {
        return mOthersURL;
    }

    public void setOthersURL(String othersURL) {
        mOthersURL = othersURL;
    }

    public String getPreViewPagePic() {
        return mPreViewPagePic;
    }

    public void setPreViewPagePic(String preViewPagePic) {
        mPreViewPagePic = preViewPagePic;
    }

    public String getXmlURL() {
        return mXmlURL;
    }

    public void setXmlURL(String xmlURL) {
        mXmlURL = xmlURL;
    }

    public String getPublisher() {
        return mPublisher;
    }

    public void setPublisher(String publisher) {
        mPublisher = publisher;
    }
}
