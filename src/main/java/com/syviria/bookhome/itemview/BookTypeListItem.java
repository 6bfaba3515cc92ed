/*
 * Lays out a floor the same way for every floor type. setData clears the book container, caps the
 * item count at maxCount, and fills horizontal rows of columns books. Each book comes from
 * createBookView, whose click calls openBook. Subclasses change only the two numbers or override
 * those two methods. Views are rebuilt on each setData, not reused.
 */
package com.syviria.bookhome.itemview;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syviria.bookhome.R;
import com.syviria.bookhome.networkinterface.response.HomepageFirstModel;
import com.syviria.bookhome.networkinterface.response.HomepageItemModel;
import com.syviria.common.base.BaseItem;
import com.syviria.network.utils.LoadImageHelper;

import java.util.List;

/**
 * A book-city floor: its module name over its books laid out in rows of {@link #columns}; a tap
 * on a book opens its detail. The other floor types differ only in columns and row count.
 */
public class BookTypeListItem extends BaseItem {
    protected TextView tvFloorTitle;
    protected TextView tvFloorMore;
    protected LinearLayout llFloorBooks;
    /**
     * Books per row, and also each row's weight sum, so every book takes 1/columns of the width.
     */
    protected int columns;
    /**
     * Upper bound on the books shown; Integer.MAX_VALUE means no cap.
     */
    protected int maxCount;

    public BookTypeListItem(Context context, ViewGroup parent) {
        this(context, parent, 3, Integer.MAX_VALUE);
    }

    protected BookTypeListItem(Context context, ViewGroup parent, int columns, int maxCount) {
        super(context, parent, R.layout.item_book_city_floor);
        this.columns = columns;
        this.maxCount = maxCount;
        tvFloorTitle = findViewById(R.id.tvFloorTitle);
        tvFloorMore = findViewById(R.id.tvFloorMore);
        llFloorBooks = findViewById(R.id.llFloorBooks);
    }

    public void setData(HomepageFirstModel floor) {
        tvFloorTitle.setText(floor.getModuleName());
        llFloorBooks.removeAllViews();
        List<HomepageItemModel> items = floor.getItems();
        // A null item list counts as empty, leaving only the title. Seven items with maxCount 4
        // show four.
        int count = Math.min(items == null ? 0 : items.size(), maxCount);
        LinearLayout row = null;
        for (int i = 0; i < count; i++) {
            // A new row starts at every multiple of columns. i = 0 always starts one, so row is
            // set before it is first used. Five books in three columns start rows at 0 and 3,
            // holding three and two books.
            if (i % columns == 0) {
                row = new LinearLayout(mContext);
                row.setOrientation(LinearLayout.HORIZONTAL);
                // Fixing the weight sum keeps the books in a short last row as wide as those in a
                // full row, instead of stretching them.
                row.setWeightSum(columns);
                llFloorBooks.addView(row);
            }
            row.addView(createBookView(row, items.get(i)));
        }
    }

    protected View createBookView(ViewGroup row, final HomepageItemModel item) {
        View bookView = LayoutInflater.from(mContext).inflate(R.layout.item_book_city_book, row, false);
        // Width 0 with weight 1 lets the row share its width by weight.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        bookView.setLayoutParams(params);
        ImageView ivCover = bookView.findViewById(R.id.ivBookCover);
        TextView tvName = bookView.findViewById(R.id.tvBookName);
        tvName.setText(item.getBookName());
        LoadImageHelper.loadURLImage(ivCover, item.getBookIconUrl(), R.drawable.shape_bg);
        bookView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBook(item);
            }
        });
        return bookView;
    }

    /**
     * Opens the book's detail screen by its GUID, the way the rest of the book city does.
     */
    protected void openBook(HomepageItemModel item) {
        String guid = item.getBookGuid();
        // Uses the GUID from the payment mode when the item's own GUID is empty.
        if (TextUtils.isEmpty(guid) && item.getItemPaymentMode() != null) {
            guid = item.getItemPaymentMode().getBookGuid();
        }
        // With no GUID in either place, the tap does nothing.
        if (!TextUtils.isEmpty(guid)) {
            ARouter.getInstance().build("/oldApp/BookDetailActivity")
                    .withString("bookGUID", guid).withInt("download_source_type", 11).navigation();
        }
    }
}
