/*
 * Inflates its layout into itself as a vertical LinearLayout. Two setters fill in the description
 * and the formatted zone count.
 */
package com.syviria.bookhome.itemview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviria.bookhome.R;

/**
 * Header of the zone-package detail list: the package description and how many zones it holds.
 */
public class ZonePackageDetailHeader extends LinearLayout {
    private TextView tvDescription;
    private TextView tvTotalNum;

    public ZonePackageDetailHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // attachToRoot true adds the inflated views to this header, so the findViewById calls
        // below find them.
        LayoutInflater.from(context).inflate(R.layout.header_zone_package_detail, this, true);
        tvDescription = findViewById(R.id.tvDescription);
        tvTotalNum = findViewById(R.id.tvTotalNum);
    }

    public void setDescription(String description) {
        tvDescription.setText(description);
    }

    public void setTotalNum(int totalNum) {
        // The count is formatted into the zone_package_total_num string resource.
        tvTotalNum.setText(getContext().getString(R.string.zone_package_total_num, totalNum));
    }
}
