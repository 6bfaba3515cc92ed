/*
 * Rows of the BookRelevanceEntity table pair a downloadSessionId with a guid, the same two columns
 * BookDownloadEntity holds, so the two tables can be joined on downloadSessionId.
 */
package com.syviria.collection.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * Which book a download session belongs to.
 */
@Table(name = "BookRelevanceEntity")
public class BookRelevanceEntity extends Model {

    /**
     * Nothing makes it unique, so saving twice adds two rows.
     */
    @Column(name = "downloadSessionId")
    private String downloadSessionId;

    @Column(name = "guid")
    private String guid;

    public String getDownloadSessionId() {
        return downloadSessionId;
    }

    public void setDownloadSessionId(String downloadSessionId) {
        this.downloadSessionId = downloadSessionId;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }
}
