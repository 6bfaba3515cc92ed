/*
 * Three no-argument hooks: load books from the SD card, load them from the server, and register
 * listeners.
 */
package com.syviria.dreambook.model;

/**
 * 书架取书: 从本地和服务器
 */
public interface IBookDataGetListener {
    void getBooksFromSDCard();

    void getBooksFromServer();

    void registerListener();
}
