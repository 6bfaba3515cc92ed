/*
 * Binds a category model to its icon and name, and routes a tap to the category's book list with
 * its tag id and name.
 */
package com.syviria.bookhome.itemview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syviria.bookhome.R;
import com.syviria.bookhome.networkinterface.response.BookBigClassifyModel;
import com.syviria.common.base.BaseItem;
import com.syviria.network.utils.LoadImageHelper;

/**
 * A category row: icon and name; a tap opens the category's books.
 */
public class BigClassifyItem extends BaseItem {
    private ImageView ivClassifyIcon;
    private TextView tvClassifyName;

    public BigClassifyItem(Context context, ViewGroup parent) {
        super(context, parent, R.layout.item_big_classify);
        ivClassifyIcon = findViewById(R.id.ivClassifyIcon);
        tvClassifyName = findViewById(R.id.tvClassifyName);
    }

    public void setData(final BookBigClassifyModel model) {
        tvClassifyName.setText(model.getTagName());
        LoadImageHelper.loadURLImage(ivClassifyIcon, model.getTagIcon(), R.drawable.shape_bg);
        // Set on each bind rather than in the constructor because the target depends on the model.
        // The new listener replaces the old one, so a recycled row opens the category it now
        // shows.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ARouter.getInstance().build("/oldApp/ClassificationDetailNewActivity")
                        .withInt("tagId", model.getTagId()).withString("tagName", model.getTagName())
                        .withInt("download_source_type", 4).navigation();
            }
        });
    }
}
