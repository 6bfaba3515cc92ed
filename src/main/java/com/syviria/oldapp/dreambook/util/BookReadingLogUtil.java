package com.syviria.oldapp.dreambook.util;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 阅读记录: the page the reader was on, kept in the book's reading log file
 * ({"readIndex": n}) so the book opens there next time.
 */
public class BookReadingLogUtil {

    /** The page stored in the log file; 0 (the first page) when there is none. */
    public static int getReadIndex(String logPath) {
        String json = FileKit.read2file(logPath);
        if (TextUtils.isEmpty(json)) {
            return 0;
        }
        try {
            return Math.max(0, new JSONObject(json).optInt("readIndex", 0));
        } catch (JSONException e) {
            return 0;
        }
    }

    public static void saveReadIndex(String logPath, int readIndex) {
        JSONObject json = new JSONObject();
        try {
            json.put("readIndex", readIndex);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        FileKit.save2File(logPath, json.toString(), false);
    }
}
