/*
 * Binds one ranking entry per setData call. The texts and cover come from the model, and the click
 * listener is replaced on each bind, so a reused row opens the book it now shows.
 */
package com.syviria.bookhome.itemview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syviria.bookhome.R;
import com.syviria.bookhome.networkinterface.response.BookRankModel;
import com.syviria.common.base.BaseItem;
import com.syviria.network.utils.LoadImageHelper;

/**
 * A ranking row: place (position + 1), cover, name and author; a tap opens the book's detail.
 */
public class RankItem extends BaseItem {
    private TextView tvRank;
    private ImageView ivBookCover;
    private TextView tvBookName;
    private TextView tvBookAuthor;

    public RankItem(Context context, ViewGroup parent) {
        super(context, parent, R.layout.item_rank);
        tvRank = findViewById(R.id.tvRank);
        ivBookCover = findViewById(R.id.ivBookCover);
        tvBookName = findViewById(R.id.tvBookName);
        tvBookAuthor = findViewById(R.id.tvBookAuthor);
    }

    public void setData(final BookRankModel model, int position) {
        // position is zero-based: the first row, position 0, shows place 1.
        tvRank.setText(String.valueOf(position + 1));
        tvBookName.setText(model.getBookName());
        tvBookAuthor.setText(model.getBookAuthor());
        LoadImageHelper.loadURLImage(ivBookCover, model.getBookIconUrl(), R.drawable.shape_bg);
        // The listener captures this bind's final model; a later setData replaces it.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the detail by the model's GUID directly, with none of the fallback GUID
                // lookup the floors use.
                ARouter.getInstance().build("/oldApp/BookDetailActivity")
                        .withString("bookGUID", model.getBookGuid()).withInt("download_source_type", 11).navigation();
            }
        });
    }
}
