package com.syviria.oldapp.dreambook.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 扫码阅读引导视频: fetches the scan guide videos (the JSON array of addresses the configuration
 * stored in "scan_guide_video_url") in the background, so the guide dialogs play them from the
 * device. Each file is recorded under "video_" + address hash + extension, the key the dialogs
 * read; a video already on the device is not fetched again.
 */
public class ScanReadVideoDownLoadUtil {
    private static final int TIMEOUT = 30 * 1000;

    public static void downLoadScanModelVideo(Context context, String urls) {
        if (TextUtils.isEmpty(urls)) {
            return;
        }
        final String[] videos;
        try {
            videos = new Gson().fromJson(urls, new TypeToken<String[]>() {}.getType());
        } catch (RuntimeException e) {
            return;
        }
        if (videos == null) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String video : videos) {
                    if (TextUtils.isEmpty(video) || video.lastIndexOf('.') < 0) {
                        continue;
                    }
                    String key = "video_" + video.hashCode() + video.substring(video.lastIndexOf('.'));
                    String saved = PreferenceKit.getString(appContext, key);
                    if (!TextUtils.isEmpty(saved) && new File(saved).isFile()) {
                        continue;
                    }
                    File file = new File(appContext.getFilesDir(), "scan_video" + File.separator + key);
                    if (download(video, file)) {
                        PreferenceKit.putString(appContext, key, file.getAbsolutePath());
                    }
                }
            }
        }).start();
    }

    /** Fetches the address into the file (through a temporary file); false when it fails. */
    private static boolean download(String address, File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        File temp = new File(file.getPath() + ".tmp");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = connection.getInputStream();
            FileOutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
                in.close();
            }
            return temp.renameTo(file);
        } catch (IOException e) {
            temp.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
