package com.syviria.dreambook.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.syviria.dreambook.model.Book;

import java.util.List;

public class DBBookShelfManager {
	private static DBBookShelfManager	sDBBookShelfManager	= null;

	private DBBookShelfManager() {
	}

	public static DBBookShelfManager getInstance() {
		if (sDBBookShelfManager == null)
			sDBBookShelfManager = new DBBookShelfManager();

		return sDBBookShelfManager;
	}

	/**
	 * Returns -1 only when the query yields no row. An aggregate without GROUP BY gives one row
	 * even on an empty table, holding NULL, so the value then comes from getInt on a null column.
	 */
	public int getMaxOrderIndex(Context context) {
		int ret = -1;
		Cursor cursor = MXRDBManager.getInstance(context).select(MXRDBManager.Tables.TABLE_BOOK, new String[] { "MAX(orderIndex)" }, null, null, null, null,
				null);

		if (cursor.moveToFirst()) {
			ret = cursor.getInt(0);
		}
		cursor.close();

		return ret;
	}

	public void updateBookOrderIndexes(Context context, List<Book> bookList) {
		for (Book book : bookList) {
			updateBookOrderIndex(context, book);
		}
	}

	/**
	 * Matches by guid. A book with no row in the table is skipped without error.
	 */
	public void updateBookOrderIndex(Context context, Book book) {
		ContentValues cv = new ContentValues();

		cv.put("orderIndex", book.getOrderIndex());

		MXRDBManager.getInstance(context).update(MXRDBManager.Tables.TABLE_BOOK, cv, "guid=?", new String[] { book.getGUID() });
	}

}
