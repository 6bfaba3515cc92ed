package com.syviria.report.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syviria.collection.MXRDataCollect;
import com.syviria.collection.constant.SDKURLS;
import com.syviria.common.utils.OneMinuteUtil.ClickEventModel;
import com.syviria.common.utils.OneMinuteUtil.PageEventModel;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Report of what the user does in the first minute after the app starts.
 */
public class OneMinuteUtil {

    /**
     * Collects the pages (with their taps) shown within one minute of the start (setmStartTime),
     * keeps them in the preferences until saveAllDataAndUpload has sent them to the server.
     */
    public static class OneMinuteBehaviorManager {

        private static final long ONE_MINUTE = 60 * 1000;
        private static final String SP_NAME = "one_minute_behavior";
        private static final String KEY_PAGES = "pages";

        private static OneMinuteBehaviorManager instance;

        private long mStartTime;
        private final List<PageEventModel> pages = new ArrayList<>();
        private final Gson gson = new Gson();

        public static synchronized OneMinuteBehaviorManager getInstance() {
            if (instance == null) {
                instance = new OneMinuteBehaviorManager();
            }
            return instance;
        }

        /**
         * The time format of the records, e.g. "2019-03-01 10:00:00".
         */
        public static String timeFormat(long time) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
        }

        /**
         * Start of the minute (the launch screen shows).
         */
        public void setmStartTime(long startTime) {
            this.mStartTime = startTime;
        }

        /**
         * A page shown from startTime until now, with the taps made on it. Only pages opened in the
         * first minute after the start are kept, and only the taps of that minute.
         */
        public synchronized void addPageEventModel(long startTime, PageEventModel pageEventModel, ArrayList<ClickEventModel> clicks) {
            if (mStartTime == 0 || pageEventModel == null || startTime - mStartTime > ONE_MINUTE) {
                return;
            }
            String end = timeFormat(mStartTime + ONE_MINUTE);
            pageEventModel.setStartTime(timeFormat(startTime));
            pageEventModel.setEndTime(timeFormat(Math.min(System.currentTimeMillis(), mStartTime + ONE_MINUTE)));
            List<ClickEventModel> inMinute = new ArrayList<>();
            if (clicks != null) {
                for (ClickEventModel click : clicks) {
                    if (click.getStartTime() != null && click.getStartTime().compareTo(end) <= 0) {
                        inMinute.add(click);
                    }
                }
            }
            pageEventModel.setClickEvents(inMinute);
            pages.add(pageEventModel);
        }

        /**
         * Adds the pages collected to those not sent yet, keeps them, and sends them all; they are
         * dropped once the server has taken them.
         */
        public synchronized void saveAllDataAndUpload() {
            final Context context = MXRDataCollect.getInstance().getContext();
            if (context == null) {
                return;
            }
            final SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            List<PageEventModel> all = new ArrayList<>();
            String saved = sp.getString(KEY_PAGES, "");
            if (!TextUtils.isEmpty(saved)) {
                List<PageEventModel> old = gson.fromJson(saved, new TypeToken<List<PageEventModel>>() {
                }.getType());
                if (old != null) {
                    all.addAll(old);
                }
            }
            all.addAll(pages);
            pages.clear();
            if (all.isEmpty()) {
                return;
            }
            final String json = gson.toJson(all);
            sp.edit().putString(KEY_PAGES, json).apply();

            MxrRequest request = new MxrRequest(Request.Method.POST, SDKURLS.UPLOAD_ONE_MINUTE, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (!ResponseHelper.isErrorResponse(response)) {
                                synchronized (OneMinuteBehaviorManager.this) {
                                    // Only what was sent is dropped; pages saved meanwhile stay.
                                    if (json.equals(sp.getString(KEY_PAGES, ""))) {
                                        sp.edit().remove(KEY_PAGES).apply();
                                    }
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // kept in the preferences for the next upload
                }
            }) {
                @Override
                public byte[] getBody() {
                    return encryptionBody(json);
                }
            };
            VolleyManager.getInstance().addRequest(request);
        }
    }
}
