/*
 * Stores one device ID string in a private SharedPreferences file, reached through the application
 * object so callers need no Context.
 */
package com.syviria.oldapp.dreambook.util.share;

import android.content.SharedPreferences;

import com.syviria.dreambook.MainApplication;

public class DeviceIdSharePreference
{
     private static final String ShareName="DeviceIdSave";
     private static final String  DeviceId="DeviceId";

     private static SharedPreferences getShare()
     {
         return  MainApplication.getApplication().getApplicationContext().getSharedPreferences(ShareName, MainApplication.getApplication().getApplicationContext().MODE_PRIVATE);
     }

     public static String getDeviceId()
     {
         // Returns null until saveDeviceId has stored a value.
         return getShare().getString(DeviceId,null);
     }

     public static void saveDeviceId(String deviceId)
     {
         SharedPreferences.Editor editor = getShare().edit();
         editor.putString(DeviceId, deviceId);
         // apply writes to disk asynchronously, but the new value can be read at once.
         editor.apply();
     }
}
