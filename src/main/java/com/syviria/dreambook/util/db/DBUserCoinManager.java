/*
 * Reads and writes hot point counts and the coin total in the user table through MXRDBManager.
 * Each reader returns 0 when no row matches, and closes its cursor in a finally block even if
 * reading the column throws. The offline count lives in the row with userID 0, and the login
 * user's count lives in the row with isLogin equal to 1.
 */
package com.syviria.dreambook.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class DBUserCoinManager {
	private static DBUserCoinManager sMgr = null;
	private DBUserCoinManager()
	{
	}
	public static DBUserCoinManager getInstance()
	{
		if(sMgr==null)
			sMgr = new DBUserCoinManager();
		
		return sMgr;
	}
	
	// 获取上次离线时的点数
		public int getOfflineHotPoint(Context context) {
			int hointCount = 0;
			Cursor cs = null;
			try {
				cs = MXRDBManager.getInstance(context).select(MXRDBManager.Tables.TABLE_USER,
						new String[] { UserProperty.HOT_POINT_COUNT },
						"userID=?", new String[] { 0 + "" }, null,
						null, null);
				if (cs != null && cs.moveToFirst()) {
					hointCount = cs.getInt(cs
							.getColumnIndex(UserProperty.HOT_POINT_COUNT));
				}
			} finally {
				if (cs != null) {
					cs.close();
				}
			}

			return hointCount;
		}

		// 离线时把hotpoint count设置为0
		public void clearHotPointCount(Context context) {
			ContentValues cv = new ContentValues();
			cv.put(UserProperty.HOT_POINT_COUNT, 0);
			// Only the row for userID 0 is reset; counts on the other users' rows stay as they
			// are.
			MXRDBManager.getInstance(context).update(MXRDBManager.Tables.TABLE_USER, cv,
					"userID=?", new String[] { 0 + "" });
		}

	// 获取当前登录用户的热点数量
	public int getLoginUserHotPoint(Context context) {
		Cursor cs = null;
		int hointCount = 0;
		try {
			cs = MXRDBManager.getInstance(context).select(MXRDBManager.Tables.TABLE_USER,
					new String[] { UserProperty.HOT_POINT_COUNT },
					"isLogin=?", new String[] { 1 + "" }, null,
					null, null);
			if (cs.moveToFirst()) {
				hointCount = cs.getInt(cs
						.getColumnIndex(UserProperty.HOT_POINT_COUNT));
			}
		} finally {
			if (cs != null) {
				cs.close();
			}
		}
		return hointCount;
	}

	// 获取用户的增量热点数
	public int getDeltaHotPointCount(Context context, String userID) {
		Cursor cs = null;
		int count = 0;
		try {
			cs = MXRDBManager.getInstance(context).select(MXRDBManager.Tables.TABLE_USER,
					new String[] { UserProperty.DELTA_HOT_POINT_COUNT },
					"userID=?", new String[] { userID }, null,
					null, null);
			if (cs.moveToFirst()) {
				// Index 0 is the delta column, because it is the only column in the projection.
				count = cs.getInt(0);
			}
		} finally {
			if (cs != null) {
				cs.close();
			}
		}

		return count;
	}

	// 存储用户的增量热点数
	public void setDeltaHotPointCount(Context context, int delta, int userID) {

		ContentValues cv = new ContentValues();
		cv.put(UserProperty.DELTA_HOT_POINT_COUNT, delta);
		// Updates the existing row only; with no row for userID nothing is stored.
		MXRDBManager.getInstance(context).update(MXRDBManager.Tables.TABLE_USER, cv,
				"userID=?",
				new String[] { String.valueOf(userID) });
	}

	// 设置用户的热点数量
	public void setUserHotPointCount(Context context, int hotPointCount,
			String userID) {

		ContentValues cv = new ContentValues();
		cv.put(UserProperty.HOT_POINT_COUNT, hotPointCount);
		MXRDBManager.getInstance(context).update(MXRDBManager.Tables.TABLE_USER, cv,
				"userID=?", new String[] { userID });
	}

	// 向数据库中写入mxrCoin数量
	public void setTotalMXRCoin(Context context, String guid, int coin) {
		ContentValues cv = new ContentValues();
		cv.put(UserProperty.MXRCOIN, coin);
		// Each call inserts a new user-table row with only mxrCoin set; no existing row is
		// updated.
		MXRDBManager.getInstance(context).insert(MXRDBManager.Tables.TABLE_USER, cv);
	}
	
	/**
	 * Column names of the user table used by the queries above.
	 */
	private class UserProperty {
		public static final String HOT_POINT_COUNT = "hotPointCount";
		public static final String DELTA_HOT_POINT_COUNT = "deltaHotPointCount";
		public static final String MXRCOIN = "mxrCoin";
		public static final String DEVICE_ID = "deviceId";
	}

}
