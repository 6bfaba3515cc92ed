/*
 * Rebuilds the navigation row on every setData. It clears the container, inflates one view per
 * entry with its icon and name, and routes each tap through BookBannerItem.open, so entries use
 * the same type key codes as banners.
 */
package com.syviria.bookhome.itemview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviria.bookhome.R;
import com.syviria.bookhome.networkinterface.response.HomepageNaviModel;
import com.syviria.common.base.BaseItem;
import com.syviria.network.utils.LoadImageHelper;

import java.util.List;

/**
 * The navigation row: one icon with its name per entry; a tap opens the entry's target.
 */
public class BookNaviItem extends BaseItem {
    private LinearLayout llNavi;

    public BookNaviItem(Context context, ViewGroup parent) {
        super(context, parent, R.layout.item_book_city_navi);
        llNavi = findViewById(R.id.llNavi);
    }

    public void setData(List<HomepageNaviModel> naviList) {
        // Cleared before the null check, so a null list leaves the row empty instead of keeping
        // old entries.
        llNavi.removeAllViews();
        if (naviList == null) {
            return;
        }
        for (final HomepageNaviModel navi : naviList) {
            View naviView = LayoutInflater.from(mContext).inflate(R.layout.item_book_city_book, llNavi, false);
            // Zero width with weight 1 splits the row evenly: four entries get a quarter each.
            naviView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            // The book view layout is reused here; its cover and name views hold the entry's icon
            // and name.
            ImageView ivIcon = naviView.findViewById(R.id.ivBookCover);
            TextView tvName = naviView.findViewById(R.id.tvBookName);
            tvName.setText(navi.getName());
            LoadImageHelper.loadURLImage(ivIcon, navi.getIcon(), R.drawable.shape_bg);
            naviView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BookBannerItem.open(navi.getTypeKey(), navi.getTypeValue());
                }
            });
            llNavi.addView(naviView);
        }
    }
}
