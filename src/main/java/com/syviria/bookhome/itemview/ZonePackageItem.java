/*
 * Binds one zone model to its image, name and description. The item sets no click handler of its
 * own.
 */
package com.syviria.bookhome.itemview;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.bookhome.R;
import com.syviria.bookhome.networkinterface.response.PackageZoneModel;
import com.syviria.common.base.BaseItem;
import com.syviria.network.utils.LoadImageHelper;

/**
 * A zone of a zone package: image, name and description.
 */
public class ZonePackageItem extends BaseItem {
    private ImageView ivZoneImage;
    private TextView tvZoneName;
    private TextView tvZoneDesc;

    public ZonePackageItem(Context context, ViewGroup parent) {
        super(context, parent, R.layout.item_zone_package);
        ivZoneImage = findViewById(R.id.ivZoneImage);
        tvZoneName = findViewById(R.id.tvZoneName);
        tvZoneDesc = findViewById(R.id.tvZoneDesc);
    }

    public void setData(PackageZoneModel model) {
        tvZoneName.setText(model.getZoneName());
        tvZoneDesc.setText(model.getZoneDesc());
        // The same placeholder shape as the other rows is passed to the image loader.
        LoadImageHelper.loadURLImage(ivZoneImage, model.getZoneImage(), R.drawable.shape_bg);
    }
}
