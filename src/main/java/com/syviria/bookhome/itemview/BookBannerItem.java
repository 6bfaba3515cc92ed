/*
 * Drives the banner row and the shared target router. setData stores the banners and shows the one
 * at the current index, switchBanner advances it with wraparound, and a tap passes the shown
 * banner's type key and value to open. open is static and the navigation row calls it too, so both
 * rows use the same type codes.
 */
package com.syviria.bookhome.itemview;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syviria.bookhome.R;
import com.syviria.bookhome.networkinterface.response.PageBannerModel;
import com.syviria.common.base.BaseItem;
import com.syviria.network.utils.LoadImageHelper;

import java.util.List;

/**
 * The banner row: shows one banner at a time and moves to the next on each switchBanner call; a
 * tap opens what the banner points at.
 */
public class BookBannerItem extends BaseItem {
    private ImageView ivBanner;
    private List<PageBannerModel> bannerList;
    /**
     * Index of the banner on screen; show and the click handler both read it, and it survives
     * setData unless it no longer fits.
     */
    private int index = 0;

    public BookBannerItem(Context context, ViewGroup parent) {
        super(context, parent, R.layout.item_book_city_banner);
        ivBanner = findViewById(R.id.ivBanner);
        ivBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler is set once in the constructor, so it checks the current list, which
                // may be null or shorter than expected.
                if (bannerList != null && index < bannerList.size()) {
                    PageBannerModel banner = bannerList.get(index);
                    open(banner.getTypeKey(), banner.getTypeValue());
                }
            }
        });
    }

    public void setData(List<PageBannerModel> bannerList) {
        this.bannerList = bannerList;
        // Index 3 with a new list of three banners is reset to 0; with five banners it stays 3.
        if (bannerList == null || index >= bannerList.size()) {
            index = 0;
        }
        show();
    }

    public void switchBanner() {
        if (bannerList == null || bannerList.size() == 0) {
            return;
        }
        // With four banners, index 3 goes to (3 + 1) % 4 = 0.
        index = (index + 1) % bannerList.size();
        show();
    }

    private void show() {
        // With no banners, the placeholder shape is shown and no address is loaded.
        if (bannerList == null || bannerList.size() == 0) {
            ivBanner.setImageResource(R.drawable.shape_bg);
        } else {
            LoadImageHelper.loadURLImage(ivBanner, bannerList.get(index).getBannerUrl(), R.drawable.shape_bg);
        }
    }

    /**
     * Opens a banner or navigation target: 1 a web address, 2 a book GUID, 3 a search word, 5 a
     * tag id.
     */
    public static void open(int typeKey, String typeValue) {
        // A null or empty value opens nothing, whatever the type key.
        if (TextUtils.isEmpty(typeValue)) {
            return;
        }
        switch (typeKey) {
            case 1:
                ARouter.getInstance().build("/oldApp/MessagePushContentActivity")
                        .withInt("mCurrentPage", 4).withString("comeFrom", "just_url").withString("mMsgId", "-1")
                        .withString("MessageUrl", typeValue).withString("shareTitle", "").navigation();
                break;
            case 2:
                ARouter.getInstance().build("/oldApp/BookDetailActivity")
                        .withString("bookGUID", typeValue).withInt("download_source_type", 11).navigation();
                break;
            case 3:
                ARouter.getInstance().build("/oldApp/BookSearchActivity").withString("pressID", "-1")
                        .withString("searchKey", typeValue).withInt("from", 0).navigation();
                break;
            case 5:
                // Integer.parseInt throws NumberFormatException unless the value is a decimal int,
                // so type 5 needs a numeric tag id.
                ARouter.getInstance().build("/oldApp/BooksActivity").withInt("tagId", Integer.parseInt(typeValue))
                        .withInt("download_source_type", 6).withString("laypertype", "one_layer").navigation();
                break;
            // Any other key, including 4, is ignored.
            default:
                break;
        }
    }
}
