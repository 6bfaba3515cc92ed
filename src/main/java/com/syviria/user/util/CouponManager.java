/*
 * Picks and starts the screen a coupon item leads to, based on its type, with a comma-separated
 * list of zone ids able to override that type.
 */
package com.syviria.user.util;

import android.content.Context;
import android.content.Intent;

import com.syviria.oldapp.dreambook.activity.BooksActivity;
import com.syviria.oldapp.dreambook.activity.MainManageActivity;
import com.syviria.oldapp.dreambook.activity.SpecialTopicActivity;
import com.syviria.user.model.entity.VipWelfareItem;

public class CouponManager {
    public static void skipSpecialPage(Context context, VipWelfareItem item) {
        Intent intent = null;
        int type = item.getType();
        String zoneId = item.getZoneIds();
        // More than one zone id forces type 2 whatever the item's own type is; for example "5,8"
        // splits into two parts.
        if (zoneId != null) {
            String[] array = zoneId.split(",");
            if (array.length > 1) {
                type = 2;
            }
        }
        switch (type) {
            case 1:
                intent = new Intent(context, MainManageActivity.class);
                intent.putExtra("Message", false);
                intent.putExtra("cards_4d_dabaike_type", true);
                break;
            case 2:
                intent = new Intent(context, SpecialTopicActivity.class);
                intent.putExtra("couponId", item.getCouponId());
                break;
            // Type 3 expects zoneIds to hold exactly one integer, which becomes the tagId extra;
            // "12" gives tagId 12.
            case 3:
                intent = new Intent(context, BooksActivity.class);
                intent.putExtra("tagId", Integer.parseInt(zoneId));
                intent.putExtra("tagName", " ");
                intent.putExtra("special_icon", "icon");
                intent.putExtra("special_desc", " ");
                intent.putExtra("couponId", item.getCouponId());
                intent.putExtra("download_source_type", 6);//优惠券跳转来源标识
                break;
        }
        // Any type other than 1, 2 or 3 leaves the intent null, so nothing is launched.
        if (intent != null) {
            context.startActivity(intent);
        }
    }
}
