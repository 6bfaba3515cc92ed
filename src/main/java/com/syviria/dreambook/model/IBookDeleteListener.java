/*
 * Single callback that receives the GUID of the book whose deletion has completed.
 */
package com.syviria.dreambook.model;

/**
 * 书籍删除完成的回调
 */
public interface IBookDeleteListener {
    void onDeleteCompleted(String guid);
}
