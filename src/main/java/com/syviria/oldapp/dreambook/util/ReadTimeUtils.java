package com.syviria.oldapp.dreambook.util;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * How many times each page or button of a book was read, kept in the book's folder
 * (READ_TIME_FILE, {"id": times}): read() loads it, addReadTime counts one more, save() writes it.
 */
public class ReadTimeUtils {
    public static final String READ_TIME_FILE = "read_time.json";

    private final String mFilePath;
    private final Map<String, Integer> mReadTimes = new HashMap<String, Integer>();

    public ReadTimeUtils(String bookPath) {
        mFilePath = bookPath + File.separator + READ_TIME_FILE;
    }

    public void read() {
        mReadTimes.clear();
        String json = FileKit.read2file(mFilePath);
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(json);
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                mReadTimes.put(key, obj.optInt(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void save() {
        JSONObject obj = new JSONObject();
        try {
            for (Map.Entry<String, Integer> entry : mReadTimes.entrySet()) {
                obj.put(entry.getKey(), entry.getValue().intValue());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        FileKit.save2File(mFilePath, obj.toString(), false);
    }

    /** Counts one more reading of the page or button; returns the new count. */
    public int addReadTime(String id) {
        if (TextUtils.isEmpty(id)) {
            return 0;
        }
        int times = getReadTimeById(id) + 1;
        mReadTimes.put(id, times);
        return times;
    }

    public int getReadTimeById(String id) {
        Integer times = id == null ? null : mReadTimes.get(id);
        return times == null ? 0 : times;
    }
}
