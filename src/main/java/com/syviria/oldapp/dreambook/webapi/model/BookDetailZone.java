/*
 * Read-only model of one zone returned by BookDetailApi. It has no setters, so its fields are only
 * filled when a response is parsed into it.
 */
package com.syviria.oldapp.dreambook.webapi.model;

/**
 * 书所在的专区: id、名字、封面和介绍
 */
public class BookDetailZone {
    private int id;
    private String name;
    private String cover;
    private String description;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public String getDescription() {
        return description;
    }
}
