/*
 * Shows a recommended book's cover and name, loading the cover from its URL with a default shape.
 */
package com.syviria.classroom.adapter.itemview;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.classroom.R;
import com.syviria.classroom.entity.BookInfoVo;
import com.syviria.common.base.BaseItem;
import com.syviria.network.utils.LoadImageHelper;

/**
 * A book recommended by a unit: cover and name.
 */
public class DetailExtendBookItem extends BaseItem {
    private final ImageView ivCover;
    private final TextView tvName;

    public DetailExtendBookItem(Context context, ViewGroup parent) {
        super(context, parent, R.layout.item_detail_extend_book);
        ivCover = findViewById(R.id.iv_extend_book_cover);
        tvName = findViewById(R.id.tv_extend_book_name);
    }

    public void setData(BookInfoVo book) {
        // The drawable is the placeholder passed for the cover while or if the URL image does not
        // load.
        LoadImageHelper.loadURLImage(ivCover, book.getBookIconUrl(), R.drawable.shape_course_cover);
        tvName.setText(book.getBookName());
    }
}
