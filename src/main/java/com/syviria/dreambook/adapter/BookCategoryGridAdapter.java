package com.syviria.dreambook.adapter;

import android.content.Context;

import com.syviria.dreambook.R;
import com.syviria.dreambook.model.BookDisplaySettingDetail;

import java.util.List;

/**
 * Grid of the second tab (categories) of all books: the items of BookGridAdapter in their own item layout.
 */
public class BookCategoryGridAdapter extends BookGridAdapter {

	public BookCategoryGridAdapter(Context context, List<BookDisplaySettingDetail> details) {
		super(context, details, R.layout.item_book_category_grid);
	}
}
