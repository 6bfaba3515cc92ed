package com.syviria.oldapp.dreambook.util;

import android.content.Context;

import com.syviria.dreambook.MainApplication;
import com.syviria.dreambook.util.FileOperator;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.server.NewBookServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

/**
 * 数据采集: book downloads and clicks (buy, share ...) are kept in a local file until readLocal
 * (at start-up, off the main thread) hands them to the server; what the server took is cleared.
 * Each item holds the fields NewBookServer reads into DownLoadBookDataDto: USEID, DEVICE and TIME;
 * a download its BOOKGUID; a click its BUTTONTYPE (a buy's PAGE is the price list); a share the
 * BOOKGUID, its scene as BUTTONTYPE, its media as UGCTYPE and the platform as PAGE.
 */
public class DataCollection {

    private static final String FILE_NAME = "data_collection.json";
    private static final String DOWNLOAD = "download";
    private static final String CLICK_COUNT = "clickCount";
    private static final String EMPTY = "\"\"";

    private static DataCollection sInstance;

    private DataCollection() {
    }

    public static synchronized DataCollection getInstance() {
        if (sInstance == null) {
            sInstance = new DataCollection();
        }
        return sInstance;
    }

    /** A book was downloaded (or put on the shelf). */
    public void addBookCollection(Context context, String bookGuid) {
        JSONObject item = newItem(context);
        put(item, "BOOKGUID", bookGuid);
        add(context, DOWNLOAD, item);
    }

    /** The book was deleted again before its download was reported. */
    public synchronized void deleteBookCollection(Context context, String bookGuid) {
        JSONObject data = read(context);
        JSONArray downloads = data.optJSONArray(DOWNLOAD);
        if (downloads == null) {
            return;
        }
        JSONArray kept = new JSONArray();
        for (int i = 0; i < downloads.length(); i++) {
            JSONObject item = downloads.optJSONObject(i);
            if (item != null && !bookGuid.equals(item.optString("BOOKGUID"))) {
                kept.put(item);
            }
        }
        put(data, DOWNLOAD, kept);
        write(context, data);
    }

    /** A tap on a buy entry (1 VIP, ...). */
    public void saveClick(int clickType, Context context) {
        JSONObject item = newItem(context);
        put(item, "BUTTONTYPE", String.valueOf(clickType));
        add(context, CLICK_COUNT, item);
    }

    /** A confirmed purchase intent: type (1 VIP, 2 coins, 3 lucky bag, 4 first-charge bag) and price list id. */
    public void saveClickBuy(int buyType, int listId, Context context) {
        JSONObject item = newItem(context);
        put(item, "BUTTONTYPE", String.valueOf(buyType));
        put(item, "PAGE", String.valueOf(listId));
        add(context, CLICK_COUNT, item);
    }

    /** A share: what ("pic", "video"), from where ("bookShare"), to which platform, of which book. */
    public void shareCollection(Context context, String mediaType, String scene, int platformId, String bookGuid) {
        JSONObject item = newItem(context);
        put(item, "UGCTYPE", mediaType);
        put(item, "BUTTONTYPE", scene);
        put(item, "PAGE", String.valueOf(platformId));
        put(item, "BOOKGUID", bookGuid);
        add(context, CLICK_COUNT, item);
    }

    /** Sends what was collected; blocks until the server answered, so not on the main thread. */
    public void readLocal(Context context) {
        JSONObject data;
        synchronized (this) {
            data = read(context);
        }
        String downloads = asList(data.optJSONArray(DOWNLOAD));
        String clicks = asList(data.optJSONArray(CLICK_COUNT));
        if (EMPTY.equals(downloads) && EMPTY.equals(clicks)) {
            return;
        }
        if (new NewBookServer().sendDataCollection(downloads, EMPTY, clicks, EMPTY)) {
            synchronized (this) {
                // Only what was sent is dropped; items added meanwhile stay.
                JSONObject now = read(context);
                put(now, DOWNLOAD, drop(now.optJSONArray(DOWNLOAD), data.optJSONArray(DOWNLOAD)));
                put(now, CLICK_COUNT, drop(now.optJSONArray(CLICK_COUNT), data.optJSONArray(CLICK_COUNT)));
                write(context, now);
            }
        }
    }

    private static String asList(JSONArray array) {
        return array == null || array.length() == 0 ? EMPTY : array.toString();
    }

    private static JSONArray drop(JSONArray now, JSONArray sent) {
        JSONArray kept = new JSONArray();
        int skip = sent == null ? 0 : sent.length();
        for (int i = skip; now != null && i < now.length(); i++) {
            kept.put(now.opt(i));
        }
        return kept;
    }

    private static JSONObject newItem(Context context) {
        JSONObject item = new JSONObject();
        put(item, "USEID", String.valueOf(MXRDBManager.getInstance(context).getLoginUserID()));
        put(item, "DEVICE", MainApplication.getApplication().getUUID());
        put(item, "TIME", new java.text.SimpleDateFormat(DateUtil.DEFAULT_PATTERN, java.util.Locale.getDefault())
                .format(new java.util.Date()));
        return item;
    }

    private synchronized void add(Context context, String list, JSONObject item) {
        JSONObject data = read(context);
        JSONArray array = data.optJSONArray(list);
        if (array == null) {
            array = new JSONArray();
        }
        array.put(item);
        put(data, list, array);
        write(context, data);
    }

    private static File file(Context context) {
        return new File(context.getApplicationContext().getFilesDir(), FILE_NAME);
    }

    private static JSONObject read(Context context) {
        try {
            String text = FileOperator.getStringFromFilePath(file(context).getPath());
            return text == null ? new JSONObject() : new JSONObject(text);
        } catch (IOException e) {
            return new JSONObject();
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static void write(Context context, JSONObject data) {
        try {
            FileOperator.newFileIfNeeded(file(context).getPath(), data.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
