package com.syviria.dreambook.adapter;

import android.content.Context;

import com.syviria.dreambook.R;
import com.syviria.dreambook.model.BookDisplaySettingDetail;

import java.util.List;

/**
 * List of the third tab of all books: the items of BookGridAdapter in their own item layout.
 */
public class BookListAdapter extends BookGridAdapter {

	public BookListAdapter(Context context, List<BookDisplaySettingDetail> details) {
		super(context, details, R.layout.item_book_list);
	}
}
