/*
 * Keeps the serial numbers that have been unlocked in their own table. A serial counts as unlocked
 * once any row holds it.
 */
package com.syviria.dreambook.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

/**
 * 辅助管理解锁激活码
 * 
 */
public class DBSerialManager {

	private static DBSerialManager	sDBSerialManager	= null;

	private DBSerialManager() {

	}

	public static DBSerialManager getInstance() {
		if (sDBSerialManager == null) {
			sDBSerialManager = new DBSerialManager();
		}
		return sDBSerialManager;
	}

	public boolean isSerialLocked(Context context, String serialNum) {
		// Starts as locked, so a null or empty serial is reported locked without any query.
		boolean isLock = true;

		if (!TextUtils.isEmpty(serialNum)) {
			Cursor cursor = MXRDBManager.getInstance(context).select(MXRDBManager.Tables.TABLE_SERIAL_UNLOCK, null, "serialNum=?", new String[] { serialNum }, null, null,
					null);
			if (cursor.getCount() > 0) {
				isLock = false;
			}
			cursor.close();
		}
		return isLock;
	}

	public void saveUnlockSerialNum(Context context, String serialNum) {
		// Each call inserts a row; isSerialLocked needs just one to exist.
		ContentValues cv = new ContentValues();
		cv.put("serialNum", serialNum);

		MXRDBManager.getInstance(context).insert(MXRDBManager.Tables.TABLE_SERIAL_UNLOCK, cv);
	}

}
