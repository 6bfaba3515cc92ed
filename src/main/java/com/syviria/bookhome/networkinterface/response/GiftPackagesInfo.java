/*
 * Holds the gift package that AllBookPagePresenter fetches for the home page only and passes to
 * the page adapter: an id, an image address and a title.
 */
package com.syviria.bookhome.networkinterface.response;

/**
 * The first-charge gift package offered on the book-city home page.
 */
public class GiftPackagesInfo {
    private int id;
    private String image;
    private String title;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
