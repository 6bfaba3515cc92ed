package com.syviria.classroom.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.syviria.common.base.BaseApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * What the classroom keeps per user on the device: the chosen order of "my courses" (0 by study
 * time, 1 by add time, 2 AR courses, 3 video courses) and when each course was last opened.
 */
public class ClassRoomSharePreference {
    private static final String NAME = "classroom_sp";
    private static final String SORT_TYPE = "course_sort_type_";
    private static final String COURSE_TIME = "course_time_";

    private static SharedPreferences sp() {
        return BaseApplication.INSTANCE.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static int readCourseSortType(int userId) {
        return sp().getInt(SORT_TYPE + userId, 0);
    }

    public static void writeCourseSortType(int userId, int sortType) {
        sp().edit().putInt(SORT_TYPE + userId, sortType).apply();
    }

    /**
     * Course id to the time (ms) it was last opened; empty when nothing is kept.
     */
    public static Map<Integer, Long> readCourseTime(int userId) {
        Map<Integer, Long> map = new HashMap<>();
        String text = sp().getString(COURSE_TIME + userId, null);
        if (text == null) {
            return map;
        }
        try {
            JSONObject json = new JSONObject(text);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(Integer.valueOf(key), json.getLong(key));
            }
        } catch (JSONException | NumberFormatException e) {
            map.clear();
        }
        return map;
    }

    public static void writeCourseTime(int userId, Map<Integer, Long> map) {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<Integer, Long> entry : map.entrySet()) {
                json.put(String.valueOf(entry.getKey()), entry.getValue());
            }
        } catch (JSONException e) {
            return;
        }
        sp().edit().putString(COURSE_TIME + userId, json.toString()).apply();
    }
}
