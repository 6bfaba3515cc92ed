/*
 * A single instance wraps one SharedPreferences file. Each getter reads its key with a default,
 * and each setter writes one key. Callers reach it through get(), which needs
 * BaseApplication.INSTANCE to be set first, because the Application context is what opens the
 * file.
 */
package com.syviria.common.manages;

import android.content.Context;
import android.content.SharedPreferences;

import com.syviria.common.base.BaseApplication;

/**
 * The signed-in user's cached values shared by the modules: user id, the "mxr-key" request
 * header, the user JSON and the VIP state. Kept in a preferences file, so they survive a restart;
 * clear empties it when the account changes.
 */
public class UserCacheManage {

    /**
     * Renaming the file or any key below leaves values saved under the old name unread, and the
     * getters then fall back to their defaults.
     */
    private static final String SP_NAME = "user_cache";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_HEADER_KEY = "headerKey";
    private static final String KEY_USER_STR = "userStr";
    private static final String KEY_IS_RECHARGE_VIP = "isRechargeVip";
    private static final String KEY_VIP_FLAG = "vipFlag";
    private static final String KEY_VIP_START_DATE = "vipStartDate";
    private static final String KEY_VIP_END_DATE = "vipEndDate";
    private static final String KEY_VIP_OVER_DAYS = "vipOverDays";
    private static final String KEY_HAS_PRESENT = "hasPresent";
    private static final String KEY_PRESENT_DAYS = "presentDays";

    private static UserCacheManage instance;

    private final SharedPreferences sp;

    private UserCacheManage(Context context) {
        sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized, so two threads calling it at once for the first time still get one instance.
     * If BaseApplication.INSTANCE is still null, the constructor throws on getSharedPreferences.
     */
    public static synchronized UserCacheManage get() {
        if (instance == null) {
            instance = new UserCacheManage(BaseApplication.INSTANCE);
        }
        return instance;
    }

    /**
     * Forgets every cached value of the previous account.
     */
    public static void clear() {
        get().sp.edit().clear().commit();
    }

    /**
     * Returns 0 when no id is stored, for example right after clear.
     */
    public int getUserId() {
        return sp.getInt(KEY_USER_ID, 0);
    }

    public void setUserId(int userId) {
        // apply updates the in-memory value at once and writes the file later, so a following
        // getUserId already sees the new id. clear uses commit instead, which writes before it
        // returns.
        sp.edit().putInt(KEY_USER_ID, userId).apply();
    }

    /**
     * Returns an empty string when no key is stored.
     */
    public String getHeaderKey() {
        return sp.getString(KEY_HEADER_KEY, "");
    }

    public void setHeaderKey(String headerKey) {
        sp.edit().putString(KEY_HEADER_KEY, headerKey).apply();
    }

    public String getUserStr() {
        return sp.getString(KEY_USER_STR, "");
    }

    public void setUserStr(String userStr) {
        sp.edit().putString(KEY_USER_STR, userStr).apply();
    }

    public void setIsRechargeVip(int isRechargeVip) {
        sp.edit().putInt(KEY_IS_RECHARGE_VIP, isRechargeVip).apply();
    }

    public void setVipFlag(int vipFlag) {
        sp.edit().putInt(KEY_VIP_FLAG, vipFlag).apply();
    }

    public void setVipStartDate(String vipStartDate) {
        sp.edit().putString(KEY_VIP_START_DATE, vipStartDate).apply();
    }

    public String getVipEndDate() {
        return sp.getString(KEY_VIP_END_DATE, "");
    }

    public void setVipEndDate(String vipEndDate) {
        sp.edit().putString(KEY_VIP_END_DATE, vipEndDate).apply();
    }

    public int getVipOverDays() {
        return sp.getInt(KEY_VIP_OVER_DAYS, 0);
    }

    public void setVipOverDays(int vipOverDays) {
        sp.edit().putInt(KEY_VIP_OVER_DAYS, vipOverDays).apply();
    }

    /**
     * The int getters here return 0 when nothing is stored, so 0 also stands for a value that was
     * never set.
     */
    public int getHasPresent() {
        return sp.getInt(KEY_HAS_PRESENT, 0);
    }

    public void setHasPresent(int hasPresent) {
        sp.edit().putInt(KEY_HAS_PRESENT, hasPresent).apply();
    }

    public int getPresentDays() {
        return sp.getInt(KEY_PRESENT_DAYS, 0);
    }

    public void setPresentDays(int presentDays) {
        sp.edit().putInt(KEY_PRESENT_DAYS, presentDays).apply();
    }
}
