package com.syviria.bookhome.networkinterface;

/**
 * Reply of the lucky-bag shaking check: isShow 1 shows the shaking entry with the given image.
 */
public class LuckyBagModel {
    private int isShow;
    private String image;

    public int getIsShow() {
        return isShow;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
