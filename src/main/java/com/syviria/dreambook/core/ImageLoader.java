/*
 * One eagerly created instance hands every display call straight to PicassoManager's book-icon
 * display and adds nothing of its own.
 */
package com.syviria.dreambook.core;

import android.widget.ImageView;

import com.syviria.oldapp.dreambook.manager.PicassoManager;

/**
 * 显示书的封面图, 即 PicassoManager 的书图标显示
 */
public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void display(String url, ImageView imageView) {
        PicassoManager.getInstance().displayBookIcon(url, imageView);
    }
}
