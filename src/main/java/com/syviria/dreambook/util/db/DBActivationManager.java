/*
 * Keeps one activation record per book in the activation table, keyed by book GUID, and does every
 * read and write through the shared MXRDBManager instance. Reads look only at the first row that
 * matches and turn it into a flag or a BookActivation. saveBookActivation asks isBookExist first,
 * then updates the row if there is one or inserts a new one, so saving an existing GUID changes
 * its row instead of adding another. activateBook fills a record for the login user with state 0
 * and passes it to that same save path.
 */
package com.syviria.dreambook.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.BookActivation;
import com.syviria.dreambook.util.MethodUtil;

import java.util.ArrayList;

public class DBActivationManager {
	/**
	 * Created on the first getInstance call; every later call returns this same object.
	 */
	private static DBActivationManager		sDBActivationManager	= null;

	private DBActivationManager() {

	}

	public static DBActivationManager getInstance() {
		if (sDBActivationManager == null) {
			sDBActivationManager = new DBActivationManager();
		}
		return sDBActivationManager;
	}

	public boolean isBookActivated(Context context, String bookGUID) {
		boolean isActivated = false;

		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceID = telephonyManager.getDeviceId();

		Cursor cursor = MXRDBManager.getInstance(context).select(MXRDBManager.Tables.TABLE_ACTIVATION, null, "bookGUID=?", new String[] { bookGUID }, null,
				null, null);

		// Only the first matching row counts; with no row the book stays not activated.
		if (cursor.moveToFirst()) {
			int activatState = cursor.getInt(cursor.getColumnIndex("activatState"));
			// State 0 is the activated value, the same one activateBook writes.
			if (activatState == 0) {
				isActivated = true;
			}
		}
		cursor.close();

		return isActivated;
	}

	/**
	 * Returns null when no row exists or the row has no activation code. The userID in the result
	 * is always 0, and the device id comes from this device, not from the stored row.
	 */
	public BookActivation getBookActivation(Context context, String bookGUID) {
		int userID = 0;

		// 用imei作为设备id，取不到时用UUID
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceID = telephonyManager.getDeviceId();
		// When the telephony id is empty, a UUID from MethodUtil stands in as the device id.
		if(TextUtils.isEmpty(deviceID)){
			deviceID = MethodUtil.getInstance().getUUID(context);
		}

		BookActivation ret = null;

		Cursor cursor = MXRDBManager.getInstance(context).select(MXRDBManager.Tables.TABLE_ACTIVATION, null, "bookGUID=?", new String[] { bookGUID }, null,
				null, null);

		if (cursor.moveToFirst()) {
			String activationCode = cursor.getString(cursor.getColumnIndex("activationCode"));
			// A row with an empty code yields null even when its activatState is set.
			if (!TextUtils.isEmpty(activationCode)) {
				int activatState = cursor.getInt(cursor.getColumnIndex("activatState"));

				ret = new BookActivation();
				ret.setUserID(userID);
				ret.setDeviceID(deviceID);
				ret.setBookGUID(bookGUID);
				ret.setActivationCode(activationCode);
				ret.setActivatState(activatState);
			}
		}
		cursor.close();
		return ret;
	}

	public void saveBookActivationList(Context context, ArrayList<BookActivation> listBookActivation) {
		for (BookActivation bookActivation : listBookActivation) {
			saveBookActivation(context, bookActivation);
		}
	}

	public void saveBookActivation(Context context, BookActivation bookActivation) {
		if (isBookExist(context, bookActivation.getBookGUID())) {
			ContentValues cv = new ContentValues();

			cv.put("userID", bookActivation.getUserID());
			cv.put("deviceID", bookActivation.getDeviceID());
			// An empty code is left out of the values, so an update keeps the code already stored
			// and an insert leaves that column unset.
			if (!TextUtils.isEmpty(bookActivation.getActivationCode())) {
				cv.put("activationCode", bookActivation.getActivationCode());
			}
			cv.put("activatState", bookActivation.getActivatState());

			MXRDBManager.getInstance(context).update(MXRDBManager.Tables.TABLE_ACTIVATION, cv, "bookGUID=?", new String[] { bookActivation.getBookGUID() });

		} else // insert
		{
			ContentValues cv = new ContentValues();

			cv.put("userID", bookActivation.getUserID());
			cv.put("deviceID", bookActivation.getDeviceID());
			if (!TextUtils.isEmpty(bookActivation.getActivationCode())) {
				cv.put("activationCode", bookActivation.getActivationCode());
			}
			cv.put("bookGUID", bookActivation.getBookGUID());
			cv.put("activatState", bookActivation.getActivatState());

			MXRDBManager.getInstance(context).insert(MXRDBManager.Tables.TABLE_ACTIVATION, cv);
		}
	}

	/**
	 * Changes rows that already exist; with no row for bookGUID nothing is written.
	 */
	public void updateBookActivationCode(Context context, String bookGUID, String activationCode) {
		ContentValues cv = new ContentValues();
		cv.put("activationCode", activationCode);
		MXRDBManager.getInstance(context).update(MXRDBManager.Tables.TABLE_ACTIVATION, cv, "bookGUID=?", new String[] { bookGUID });
	}

	public boolean isBookExist(Context context, String bookGUID) {
		boolean isExist = false;

		Cursor cursor = MXRDBManager.getInstance(context).select(MXRDBManager.Tables.TABLE_ACTIVATION, null, "bookGUID=?", new String[] { bookGUID }, null,
				null, null);
		// Any number of matching rows, even several, counts as existing.
		if (cursor.getCount() > 0) {
			isExist = true;
		}
		cursor.close();

		return isExist;
	}

	/**
	 * Returns null rather than an empty list when the user has no rows; the int id is passed to
	 * the query as its string form.
	 */
	public ArrayList<BookActivation> getBookActivationListByUserID(Context context, int userID) {
		ArrayList<BookActivation> listBookActivation = null;

		Cursor cursor = MXRDBManager.getInstance(context).select(MXRDBManager.Tables.TABLE_ACTIVATION, null, "userID=?", new String[] { String.valueOf(userID) },
				null, null, null);

		if (cursor.moveToFirst()) {
			listBookActivation = new ArrayList<BookActivation>();
			do {
				BookActivation bookActivation = new BookActivation();
				bookActivation.setUserID(cursor.getInt(cursor.getColumnIndex("userID")));
				bookActivation.setDeviceID(cursor.getString(cursor.getColumnIndex("deviceID")));
				bookActivation.setBookGUID(cursor.getString(cursor.getColumnIndex("bookGUID")));
				bookActivation.setActivationCode(cursor.getString(cursor.getColumnIndex("activationCode")));
				bookActivation.setActivatState(cursor.getInt(cursor.getColumnIndex("activatState")));
				listBookActivation.add(bookActivation);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return listBookActivation;
	}

	public void clearActivationTable(Context context) {
		// A null where clause deletes every row in the table.
		MXRDBManager.getInstance(context).delete(MXRDBManager.Tables.TABLE_ACTIVATION, null, null);
	}

	/**
	 * Records the book as activated (activatState 0) for the login user on this device, keeping
	 * a stored activation code.
	 */
	public void activateBook(Context context, Book book) {
		if (book != null) {
			activateBook(context, book.getGUID());
		}
	}

	/**
	 * An empty GUID returns without writing. Otherwise this saves through saveBookActivation with
	 * no activation code, so an existing code is kept.
	 */
	public void activateBook(Context context, String bookGUID) {
		if (TextUtils.isEmpty(bookGUID)) {
			return;
		}
		BookActivation bookActivation = new BookActivation();
		int userID = MXRDBManager.getInstance(context).getLoginUserID();
		bookActivation.setUserID(userID);
		// The device id is read from the user table row of the login user; it is null if that row
		// has no id or does not exist.
		bookActivation.setDeviceID(DBUserManager.getInstance().getDeviceId(context, String.valueOf(userID)));
		bookActivation.setBookGUID(bookGUID);
		bookActivation.setActivatState(0);
		saveBookActivation(context, bookActivation);
	}

	public void clearActivationExceptUserID(Context context, int userID) {
		// Removes every row whose userID differs from the given one, for example keeping only user
		// 5's rows when userID is 5.
		MXRDBManager.getInstance(context).delete(MXRDBManager.Tables.TABLE_ACTIVATION, "userID<>?", new String[] { String.valueOf(userID) });
	}

	/**
	 * Removes the activation record of a book that leaves the shelf; a null book (not stored)
	 * changes nothing.
	 */
	public void removeActivateBook(Context context, Book book) {
		if (book == null || TextUtils.isEmpty(book.getGUID())) {
			return;
		}
		MXRDBManager.getInstance(context).delete(MXRDBManager.Tables.TABLE_ACTIVATION, "bookGUID=?", new String[] { book.getGUID() });
	}
}
