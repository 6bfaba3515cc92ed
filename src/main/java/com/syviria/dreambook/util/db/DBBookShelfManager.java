package com.syviria.dreambook.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.syviria.dreambook.model.Book;

import android.text.TextUtils;

import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.FileOperator;
import com.syviria.dreambook.util.MXRFileListManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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


	/**
	 * The smallest orderIndex on the shelf; a new book takes one less so it shows first. 0 when
	 * the shelf is empty.
	 */
	public int getMinOrderIndex(Context context) {
		int ret = 0;
		Cursor cursor = MXRDBManager.getInstance(context).select(MXRDBManager.Tables.TABLE_BOOK, new String[] { "MIN(orderIndex)" }, null, null, null, null,
				null);
		if (cursor.moveToFirst() && !cursor.isNull(0)) {
			ret = cursor.getInt(0);
		}
		cursor.close();
		return ret;
	}

	/**
	 * Stores the shelf's order as shown: the first book gets orderIndex 0, the next 1, ... A null
	 * entry (a bought book that has no row yet) takes no place.
	 */
	public void updateOrderIndex(Context context, List<Book> books) {
		int index = 0;
		for (Book book : books) {
			if (book == null) {
				continue;
			}
			book.setOrderIndex(index++);
			updateBookOrderIndex(context, book);
		}
	}

	/**
	 * Stores the order of the colour-egg shelf, starting at startIndex.
	 */
	public void updateOrderIndexEgg(Context context, List<Book> books, int startIndex) {
		for (int i = 0; i < books.size(); i++) {
			Book book = books.get(i);
			book.setOrderIndex(startIndex + i);
			updateBookOrderIndex(context, book);
		}
	}

	public List<Book> getDownloadedBooks(Context context) {
		return MXRDBManager.getInstance(context).getDownloadedBooks();
	}

	/**
	 * Books that were opened, the last read first.
	 */
	public List<Book> getReadBooks(Context context) {
		List<Book> books = new ArrayList<Book>();
		List<Book> all = MXRDBManager.getInstance(context).getAllBooks();
		for (Book book : all == null ? new ArrayList<Book>() : all) {
			if (book.getReadTime() > 0) {
				books.add(book);
			}
		}
		Collections.sort(books, new Comparator<Book>() {
			@Override
			public int compare(Book a, Book b) {
				return Long.valueOf(b.getReadTime()).compareTo(a.getReadTime());
			}
		});
		return books;
	}

	/**
	 * Removes the book from the shelf with everything kept for it: its row, hot points, download
	 * progress, file list and its folder.
	 */
	public void deleteBookAndData(Context context, String guid) {
		if (TextUtils.isEmpty(guid)) {
			return;
		}
		MXRDBManager manager = MXRDBManager.getInstance(context);
		manager.deleteBook(guid);
		manager.deleteHotPoint(guid);
		manager.deleteCacheProgress(guid);
		new MXRFileListManager().removeFileList(context, guid);
		FileOperator.delFolder(ARUtil.getInstance().getBookAbsolutePath(guid));
	}

	/** The books of one shelf (shelfType), in the shelf's order. */
	public ArrayList<Book> getShelfItem(Context context, int shelfType) {
		return new ArrayList<Book>(MXRDBManager.getInstance(context).getBooksByShelfType(shelfType));
	}

	/**
	 * The smallest downloadIndex; a newly downloaded book takes one less so it shows first. 0
	 * when there are no books.
	 */
	public int getMinDownloadIndex(Context context) {
		int ret = 0;
		Cursor cursor = MXRDBManager.getInstance(context).select(MXRDBManager.Tables.TABLE_BOOK, new String[] { "MIN(downloadIndex)" }, null, null, null, null,
				null);
		if (cursor.moveToFirst() && !cursor.isNull(0)) {
			ret = cursor.getInt(0);
		}
		cursor.close();
		return ret;
	}

	/**
	 * 更新一次扫码定价书是否已购买: the stored book takes the purchase state of the purchase records
	 * (1 purchased, 0 not).
	 */
	public void updateScanBookPurchaseState(Context context, String guid) {
		if (TextUtils.isEmpty(guid)) {
			return;
		}
		ContentValues cv = new ContentValues();
		cv.put("scanBookIsPurchase",
				com.syviria.oldapp.dreambook.manager.PurchaseLogsManager.getInstance().hasPurchased(guid) ? 1 : 0);
		MXRDBManager.getInstance(context).update(MXRDBManager.Tables.TABLE_BOOK, cv, "guid=?", new String[] { guid });
	}

	/**
	 * Stores the "recently read" shelf's order as shown (after a drag): the first book gets the
	 * newest read time, each next one a millisecond older, so getReadBooks keeps this order.
	 */
	public void updateReadIndex(Context context, List<Book> books) {
		long now = System.currentTimeMillis();
		for (int i = 0; i < books.size(); i++) {
			Book book = books.get(i);
			book.setReadTime(now - i);
			ContentValues cv = new ContentValues();
			cv.put("readTime", book.getReadTime());
			MXRDBManager.getInstance(context).update(MXRDBManager.Tables.TABLE_BOOK, cv, "guid=?", new String[] { book.getGUID() });
		}
	}

	/**
	 * Stores the "downloaded" shelf's order as shown: the first book gets downloadIndex 0, the next
	 * 1, ...
	 */
	public void updateDownloadIndex(Context context, List<Book> books) {
		for (int i = 0; i < books.size(); i++) {
			Book book = books.get(i);
			book.setDownloadIndex(i);
			ContentValues cv = new ContentValues();
			cv.put("downloadIndex", i);
			MXRDBManager.getInstance(context).update(MXRDBManager.Tables.TABLE_BOOK, cv, "guid=?", new String[] { book.getGUID() });
		}
	}

	/**
	 * 取消收藏: a book that was only collected (not downloaded) leaves the shelf; its row is removed.
	 */
	public void canleCollect(Context context, String guid) {
		if (TextUtils.isEmpty(guid)) {
			return;
		}
		MXRDBManager.getInstance(context).deleteBook(guid);
	}
}
