/*
 * Builds one book cell of the VIP book list. The constructor inflates the layout and looks up its
 * two views once, and setData fills them, so the same cell can be filled again with another book.
 */
package com.syviria.user.adapter.itemview;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.common.base.BaseItem;
import com.syviria.network.utils.LoadImageHelper;
import com.syviria.user.R;
import com.syviria.user.model.entity.VipBook;

/**
 * A VIP book in the horizontal book list: cover and name.
 */
public class VipBookListItem extends BaseItem {
    private ImageView ivBookCover;
    private TextView tvBookName;

    public VipBookListItem(Context context, ViewGroup parent) {
        super(context, parent, R.layout.vip_book_list_item);
        ivBookCover = findViewById(R.id.iv_vip_book_cover);
        tvBookName = findViewById(R.id.tv_vip_book_name);
    }

    /**
     * vipBook must not be null, since it is read at once; the cover is loaded from its icon
     * address, with R.drawable.shape_bg passed to the loader.
     */
    public void setData(VipBook vipBook) {
        tvBookName.setText(vipBook.getBookName());
        LoadImageHelper.loadURLImage(ivBookCover, vipBook.getBookIconUrl(), R.drawable.shape_bg);
    }
}
