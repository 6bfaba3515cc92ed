/*
 * Reads and writes the updateState column of the book table, where STATE_NEED_UPDATE marks a book
 * that needs an update and STATE_DONT_NEED_UPDATE marks one that does not. getUpdateBooks collects
 * every book that has the need-update state.
 */
package com.syviria.dreambook.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.syviria.dreambook.model.Book;

import java.util.ArrayList;
import java.util.List;

/**
 * 辅助管理书籍的更新状态
 * 
 */
public class DBBookUpdateManager {

	private static DBBookUpdateManager	sDBBookUpdateManager	= null;

	public static final int				STATE_DONT_NEED_UPDATE	= 0;
	public static final int				STATE_NEED_UPDATE		= 1;

	private DBBookUpdateManager() {

	}

	public static DBBookUpdateManager getInstance() {
		if (sDBBookUpdateManager == null) {
			sDBBookUpdateManager = new DBBookUpdateManager();
		}
		return sDBBookUpdateManager;
	}

	public int getBookUpdateState(Context context, String guid) {
		// A GUID with no row reports STATE_DONT_NEED_UPDATE.
		int updateState = STATE_DONT_NEED_UPDATE;
		Cursor cursor = MXRDBManager.getInstance(context).select(MXRDBManager.Tables.TABLE_BOOK, null, "guid=?", new String[] { guid }, null, null, null);

		if (cursor.moveToFirst()) {
			updateState = cursor.getInt(cursor.getColumnIndex("updateState"));
		}
		cursor.close();

		return updateState;
	}

	public void setBookUpdateState(Context context, String guid, int updateState) {
		ContentValues cv = new ContentValues();
		cv.put("updateState", updateState);

		MXRDBManager.getInstance(context).update(MXRDBManager.Tables.TABLE_BOOK, cv, "guid=?", new String[] { guid });
	}

	public List<Book> getUpdateBooks(Context context) {

		List<Book> updateBookList = null;
		// The constant is joined into the where clause, giving "updateState=1".
		Cursor cs = MXRDBManager.getInstance(context).select(MXRDBManager.Tables.TABLE_BOOK, null, "updateState=" + STATE_NEED_UPDATE, null, null, null, null);
		// With no matching rows the method returns null, not an empty list.
		if (cs.moveToFirst()) {
			updateBookList = new ArrayList<Book>();
			do {
				// MXRDBManager builds each Book from the row the cursor is currently on.
				Book book = MXRDBManager.getInstance(context).getBookFromCursor(cs);
				updateBookList.add(book);
			} while (cs.moveToNext());
		}
		cs.close();

		return updateBookList;
	}

	public void resetBookProgress(Context context, String guid) {
		ContentValues cv = new ContentValues();
		// Only the stored download percent goes back to 0; updateState is not touched.
		cv.put("downloadPercent", 0);
		MXRDBManager.getInstance(context).update(MXRDBManager.Tables.TABLE_BOOK, cv, "guid=?", new String[] { guid });
	}

}
