package com.syviria.bookhome.networkinterface.response;

/**
 * Whether the user has taken the gift package, and the image that goes with that state.
 */
public class HomePackageStatus {
    private int status;
    private String image;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
