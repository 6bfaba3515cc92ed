/*
 * Puts a user's avatar into an ImageView with Picasso, using the default avatar when there is no
 * address and while loading or after a failure.
 */
package com.syviria.dreambook.image;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.syviria.dreambook.R;

/**
 * 显示用户头像: 没有头像或加载失败时显示默认头像
 */
public class AvatarLoader {

    /**
     * @param userId 头像所属用户(只用于区分请求, 同一个 view 换了用户时取消旧的加载)
     */
    public static void loadAvatar(Context context, String avatarUrl, int userId, ImageView imageView) {
        if (context == null || imageView == null) {
            return;
        }
        Picasso picasso = Picasso.with(context);
        // Cancelling first keeps an earlier load on a reused view from replacing the new image,
        // even when the new address is empty.
        picasso.cancelRequest(imageView);
        if (TextUtils.isEmpty(avatarUrl)) {
            imageView.setImageResource(R.drawable.icon_default_avatar);
            return;
        }
        picasso.load(avatarUrl)
                .placeholder(R.drawable.icon_default_avatar)
                .error(R.drawable.icon_default_avatar)
                .tag(userId)
                .into(imageView);
    }
}
