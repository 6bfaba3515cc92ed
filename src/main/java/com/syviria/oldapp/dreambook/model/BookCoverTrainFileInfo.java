/*
 * Plain holder for a book cover recognition training file entry, whose field names follow the
 * server's JSON. It links a book (GUID and name) to its cover image and to the address and size of
 * the training file.
 */
package com.syviria.oldapp.dreambook.model;

/**
 * 书封面识别训练文件的信息(接口字段名): 书、封面图、训练文件地址和大小、时间
 */
public class BookCoverTrainFileInfo {
    private int id;
    private String bookGuid;
    private String bookName;
    private String coverUrl;
    /**
     * Address of the training file itself, separate from the cover image address above.
     */
    private String coverDrillUrl;
    /**
     * File size as the server reports it, kept as a long so large files don't overflow an int.
     */
    private long drillFileSize;
    /**
     * The create and update dates stay as the server's strings; nothing here parses or compares
     * them.
     */
    private String createDate;
    private String updateDate;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBookGuid() {
        return bookGuid;
    }

    public void setBookGuid(String bookGuid) {
        this.bookGuid = bookGuid;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getCoverDrillUrl() {
        return coverDrillUrl;
    }

    public void setCoverDrillUrl(String coverDrillUrl) {
        this.coverDrillUrl = coverDrillUrl;
    }

    public long getDrillFileSize() {
        return drillFileSize;
    }

    public void setDrillFileSize(long drillFileSize) {
        this.drillFileSize = drillFileSize;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }
}
