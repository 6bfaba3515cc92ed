/*
 * Keeps the launch-screen ad as Gson JSON, and its int id, in the private "LaunchAdsSave"
 * preferences. The model and the id are separate keys written by separate calls, each with
 * apply().
 */
package com.syviria.oldapp.dreambook.util.share;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.syviria.dreambook.MainApplication;
import com.syviria.oldapp.dreambook.model.LaunchAdsModel;

/**
 * 启动页广告: the last ad the server gave (kept as JSON) and its id.
 */
public class LaunchSharePreference {
    private static final String ShareName = "LaunchAdsSave";
    private static final String LaunchAds = "LaunchAds";
    private static final String AdsId = "AdsId";

    private static SharedPreferences getShare() {
        return MainApplication.getApplication().getApplicationContext().getSharedPreferences(ShareName, android.content.Context.MODE_PRIVATE);
    }

    /** The saved ad; an empty model until an ad was saved, or after setLaunchAds(null). */
    public static LaunchAdsModel getLaunchAds() {
        String json = getShare().getString(LaunchAds, null);
        LaunchAdsModel adsModel = null;
        if (json != null) {
            try {
                adsModel = new Gson().fromJson(json, LaunchAdsModel.class);
            } catch (RuntimeException e) {
                adsModel = null;
            }
        }
        return adsModel == null ? new LaunchAdsModel() : adsModel;
    }

    public static void setLaunchAds(LaunchAdsModel adsModel) {
        SharedPreferences.Editor editor = getShare().edit();
        if (adsModel == null) {
            editor.remove(LaunchAds);
        } else {
            editor.putString(LaunchAds, new Gson().toJson(adsModel));
        }
        editor.apply();
    }

    public static int getAdsId() {
        // Reads 0 until setAdsId has stored a value.
        return getShare().getInt(AdsId, 0);
    }

    public static void setAdsId(int adsId) {
        getShare().edit().putInt(AdsId, adsId).apply();
    }
}
