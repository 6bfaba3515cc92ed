/*
 * Reads and writes single fields of rows in the user table through MXRDBManager. Every query picks
 * the row by the userID column, bound as a "?" argument. getInstance hands out one lazily created
 * shared instance, and the methods keep no state of their own. Each read opens a cursor and takes
 * the column from the first row if there is one. It prints and swallows exceptions and closes the
 * cursor in finally, so a missing row or a failed query comes back as null, false or 0. The device
 * id is also mirrored in preferences: setDeviceId writes it there first, and getDeviceId falls
 * back to that copy.
 */
package com.syviria.oldapp.dreambook.util.db;

import com.syviria.dreambook.util.db.MXRDBManager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.syviria.common.manages.UserCacheManage;
import com.syviria.oldapp.dreambook.util.share.DeviceIdSharePreference;

public class DBUserManager {

    private static DBUserManager sDBUserManager;

    private DBUserManager() {

    }

    /**
     * Synchronized so that two threads calling at the same moment cannot each create and return a
     * separate instance.
     */
    public static synchronized DBUserManager getInstance() {
        if(null == sDBUserManager) {
            sDBUserManager = new DBUserManager();
        }
        return sDBUserManager;
    }

    /**
     * Column names in the user table that the queries below read or write.
     */
    private class UserProperty {
        public static final String USER_NAME = "name";

        public static final String USER_IMAGE = "imgPath";

        public static final String DEVICE_ID = "deviceId";
    }

    /**
     * The row count returned by update is dropped, so a userID with no row fails silently.
     */
    public void login(Context context, int userID) {
        ContentValues cv = new ContentValues();
        cv.put("isLogin", 1);

        MXRDBManager.getInstance(context).update(MXRDBManager.Tables.TABLE_USER,
                cv, "userID=?" , new String[] {String.valueOf(userID)});
    }

    public int setDeviceId(Context context, String userID, String deviceId) {

        // The preference is written before the table update, so the id is kept even when no row
        // matches userID; in that case the method returns 0, the number of rows updated.
        DeviceIdSharePreference.saveDeviceId(deviceId);

        ContentValues cv = new ContentValues();
        cv.put(UserProperty.DEVICE_ID, deviceId);

        int update = MXRDBManager.getInstance(context).update(MXRDBManager.Tables.TABLE_USER,
                cv, "userID=?" , new String[] {userID});
        return update;
    }

    public String getDeviceId(Context context, String userID) {
        String deviceId = null;
        Cursor c = null;
        try{
            c = MXRDBManager.getInstance(context).select(MXRDBManager.Tables.TABLE_USER, new String[] {UserProperty.DEVICE_ID},
                    "userID=?" , new String[] {userID}, null, null, null);
            // Only the first matching row is read. A stored SQL NULL also leaves deviceId null,
            // which triggers the preference fallback below.
            if(c.moveToFirst()) deviceId = c.getString(c.getColumnIndex(UserProperty.DEVICE_ID));
        }catch(Exception e) {
            e.printStackTrace();
        }finally {
            if(c != null) c.close();
        }

        // Fall back to the id kept in preferences when the user row has none
        if (deviceId == null) {

            deviceId = DeviceIdSharePreference.getDeviceId();
        }

        return deviceId;
    }

    public String getUserName(Context context, String userID) {
        String name = null;
        Cursor c = null;
        try{
            c = MXRDBManager.getInstance(context).select(MXRDBManager.Tables.TABLE_USER, new String[] {UserProperty.USER_NAME},
                    "userID=?" , new String[] {userID}, null, null, null);
            if(c.moveToFirst()) name = c.getString(c.getColumnIndex(UserProperty.USER_NAME));
        }catch(Exception e) {
            e.printStackTrace();
        }finally {
            if(c != null) c.close();
        }
        return name;
    }

    public String getUserImage(Context context) {
        String imgPath = null;
        Cursor c = null;
        try{
            c = MXRDBManager.getInstance(context).select(MXRDBManager.Tables.TABLE_USER, new String[] {UserProperty.USER_IMAGE},
                    "userID=?" , new String[] {UserCacheManage.get().getUserId() + ""}, null, null, null);
            if(c.moveToFirst()) imgPath = c.getString(c.getColumnIndex(UserProperty.USER_IMAGE));
        }catch(Exception e) {
            e.printStackTrace();
        }finally {
            if(c != null) c.close();
        }
        return imgPath;
    }

    public boolean isVisitorExist(Context context) {
        Cursor c = null;

        try {
            // A null column list selects every column, since only whether a row with userID 0
            // exists matters.
            c = MXRDBManager.getInstance(context).select(MXRDBManager.Tables.TABLE_USER, null,
                    "userID=?" , new String[] {"0"}, null, null, null);

            if(c != null && c.moveToFirst()) return true;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(c != null) c.close();
        }
        return false;
    }

    public int getVipFlag(Context context) {
        // This lookup sits outside the try, so an exception thrown by it reaches the caller
        // instead of producing 0.
        int userId = MXRDBManager.getInstance(context).getUserIfExist().getUserID();
        int ret = 0;
        Cursor c = null;
        try{
            c = MXRDBManager.getInstance(context).select(MXRDBManager.Tables.TABLE_USER, new String[] {"vipFlag"},
                    "userID=?" , new String[] {String.valueOf(userId)}, null, null, null);
            if(c.moveToFirst()){
                // ret stays 0 when there is no matching row or the query fails.
                ret = c.getInt(c.getColumnIndex("vipFlag"));
            }
        }catch(Exception e) {
            e.printStackTrace();
        }finally {
            if(c != null) c.close();
        }
        return ret;
    }
}
