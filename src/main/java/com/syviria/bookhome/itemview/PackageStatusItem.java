/*
 * Shows the gift-package image and sends every tap to the first-charge page. The tap target is
 * fixed in the constructor and doesn't depend on the bound data.
 */
package com.syviria.bookhome.itemview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syviria.bookhome.R;
import com.syviria.bookhome.networkinterface.response.GiftPackagesInfo;
import com.syviria.common.base.BaseItem;
import com.syviria.network.utils.LoadImageHelper;

/**
 * The gift-package row: its image; a tap opens the first-charge gift page.
 */
public class PackageStatusItem extends BaseItem {
    private ImageView ivGiftPackage;

    public PackageStatusItem(Context context, ViewGroup parent) {
        super(context, parent, R.layout.item_book_city_gift);
        ivGiftPackage = findViewById(R.id.ivGiftPackage);
        ivGiftPackage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ARouter.getInstance().build("/bookCity/ShowFirstChargeActivity").navigation();
            }
        });
    }

    public void setData(GiftPackagesInfo info) {
        // A null info passes a null image address to the loader, along with the placeholder shape
        // resource.
        LoadImageHelper.loadURLImage(ivGiftPackage, info == null ? null : info.getImage(), R.drawable.shape_bg);
    }
}
