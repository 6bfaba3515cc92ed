/*
 * Binds one VIP zone to a list row: name, description and cover image. Tapping the image opens the
 * books screen through ARouter with that zone's data. bindData stores the zone that a later click
 * reads, so a row must be bound before its image can be tapped.
 */
package com.syviria.user.adapter.itemview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syviria.common.base.BaseItem;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.manager.ImageLoadUtils;
import com.syviria.user.R;
import com.syviria.user.model.entity.VipZone;

/**
 * Row view for a VIP zone: the layout is inflated by the base class and the child views are looked
 * up once in the constructor.
 */
public class VipZoneItem extends BaseItem {


    TextView topicName;
    ImageView topicImage;
    TextView topicDesc;
    /**
     * Set by bindData and read by onViewClicked; null until the first bind.
     */
    private VipZone vipZone;
    /**
     * Footer block whose visibility depends on the row's adapter position.
     */
    LinearLayout llFloor;


    public VipZoneItem(final Context context, ViewGroup parent) {
        super(context,parent, R.layout.item_vip_topic);
        initView();
    }

    private void initView() {
        topicName = itemView.findViewById(R.id.topicName);
        topicImage = itemView.findViewById(R.id.topicImage);
        topicDesc = itemView.findViewById(R.id.topicDesc);
        llFloor = itemView.findViewById(R.id.ll_floor);
        // Only the cover image is clickable; the name and description text do not navigate.
        topicImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClicked();
            }
        });
    }

    /**
     * Uses the zone from the latest bindData call. A zone id that is empty, contains any non-digit
     * character or does not fit in an int is sent as tagId 0.
     */
    public void onViewClicked() {
        // Every extra except the fixed laypertype and download_source_type values comes from the
        // stored zone, so a rebound row sends the new zone's data.
        ARouter.getInstance().build("/oldApp/BooksActivity")
                .withInt("tagId", MethodUtil.parseTagId(vipZone.getZoneId()))
                .withString("tagName", vipZone.getName())
                .withString("special_icon", vipZone.getCover())
                .withString("special_desc", vipZone.getDescription())
                .withString("laypertype", "one_layer")
                .withInt("download_source_type",6)
                .navigation();

    }

    /**
     * Applies a zone to the row and keeps it for the click handler.
     */
    public void bindData(VipZone vipZone) {
        // The floor footer is only shown for the item at position 4
        if(getAdapterPosition() == 4){
            llFloor.setVisibility(View.VISIBLE);
        }else {
            // Both branches set visibility, so a row bound again at another position does not keep
            // the footer from an earlier bind.
            llFloor.setVisibility(View.GONE);
        }
        this.vipZone = vipZone;
        topicName.setText(vipZone.getName());
        topicDesc.setText(vipZone.getDescription());
        ImageLoadUtils.loadImage(mContext, vipZone.getCover(), topicImage, R.drawable.shape_bg,4);

    }

}
