/*
 * Reads and writes the login flag, the message-center flag and the device id of user-table rows
 * through MXRDBManager. Each read returns a default (false or null) when no row matches. Row
 * userID 0 is treated as the visitor.
 */
package com.syviria.dreambook.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class DBUserManager {
	private static DBUserManager	sDBUserManager	= null;

	/**
	 * Synchronized, so two threads calling at once cannot each create an instance.
	 */
	public static synchronized DBUserManager getInstance() {
		if (sDBUserManager == null) {
			sDBUserManager = new DBUserManager();
		}
		return sDBUserManager;
	}

	public void login(Context context, int userID) {
		ContentValues cv = new ContentValues();
		// Only the given user's row is changed; isLogin on the other rows stays as it is.
		cv.put("isLogin", 1);
		MXRDBManager.getInstance(context).update(MXRDBManager.Tables.TABLE_USER, cv, "userID=?", new String[] { String.valueOf(userID) });
	}
	
	public void updateHasGoMsgCenter(Context context, int userID, int hasGoMsgCenter) {
		ContentValues cv = new ContentValues();
		// The message-center flag is kept in the spare column extInt1.
		cv.put("extInt1", hasGoMsgCenter);
		MXRDBManager.getInstance(context).update(MXRDBManager.Tables.TABLE_USER, cv, "userID=?", new String[] { String.valueOf(userID) });
	}
	
	public boolean getHasGoMsgCenter(Context context, int userID) {
		int hasGoMsgCenter = 0;
		
		Cursor cursor = null;
		try {
			cursor = MXRDBManager.getInstance(context).select(MXRDBManager.Tables.TABLE_USER, new String[] { "extInt1" }, "userID=?", new String[] { String.valueOf(userID) }, null, null, null);
			if (cursor.moveToFirst()) {
				hasGoMsgCenter = cursor.getInt(cursor.getColumnIndex("extInt1"));
			}
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		// Only a stored 1 is true; 0, another value or a missing row gives false.
		return hasGoMsgCenter == 1 ? true : false;
	}
	
	private class UserProperty {
		public static final String DEVICE_ID = "deviceId";
	}
	
	public int setDeviceId(Context context, String userId, String deviceId){
		ContentValues cv = new ContentValues();
		cv.put(UserProperty.DEVICE_ID, deviceId);
		// Returns the number of rows updated, which is 0 when there is no row for userId.
		return MXRDBManager.getInstance(context).update(MXRDBManager.Tables.TABLE_USER, cv, "userID=?", new String[] { userId });
	}
	
	public String getDeviceId(Context context, String userId){
		Cursor cursor = null;
		String deviceId = null;
		try {
			cursor = MXRDBManager.getInstance(context).select(MXRDBManager.Tables.TABLE_USER, new String[] { UserProperty.DEVICE_ID }, "userID=?", new String[] { userId }, null, null, null);
			if (cursor.moveToFirst()) {
				deviceId = cursor.getString(cursor.getColumnIndex(UserProperty.DEVICE_ID));
			}
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Null when no row matches or the column holds null.
		return deviceId;
	}
	
	public boolean isVisitorExist(Context context){
		boolean isVisitorExist = false;
		Cursor cursor = null;
		try {
			cursor = MXRDBManager.getInstance(context).select(MXRDBManager.Tables.TABLE_USER, null, "userID=?", new String[] { "0" }, null, null, null);
			if(cursor != null && cursor.moveToFirst()){
				isVisitorExist = true;
			}
		}catch(Exception e){
			// 查询失败时视为游客不存在
			isVisitorExist = false;
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return isVisitorExist;
	}
}
