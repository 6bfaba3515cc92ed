package com.syviria.bookhome.networkinterface.response;

/**
 * A search word shown in turn in the book-city search bar.
 */
public class HomeWordLinkModel {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
