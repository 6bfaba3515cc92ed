/*
 * Streams a local file to the upload endpoint in 8 KB chunks and passes the running byte count to
 * an optional Progress callback, which can stop the transfer midway. Each put call opens its own
 * connection and writes the whole body before it reads the response code. The connection is
 * disconnected on every exit, including a stop and an IOException.
 */
package com.syviria.oldapp.dreambook.util.upload;

import com.syviria.dreambook.constant.URLS;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Puts a file into the server's object store under a key ("userIcon/12_1700000000.png",
 * "diybook/GUID.zip"): HTTP PUT of the bytes to UPLOAD_URL + key, answered 200/201 when stored.
 */
class ObjectUploader {

    static final String UPLOAD_URL = URLS.BASIC_URL + "/upload/";
    private static final int TIMEOUT = 15000;

    interface Progress {
        /** False stops the upload. */
        boolean onProgress(long sent, long total);
    }

    static boolean put(File file, String key, Progress progress) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(UPLOAD_URL + key).openConnection();
        try {
            long total = file.length();
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // The declared length is the file's size, so the body streams without being held whole
            // in memory, and exactly that many bytes must be written. An empty file sends a
            // zero-length body and never calls the callback.
            connection.setFixedLengthStreamingMode(total);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            InputStream in = new FileInputStream(file);
            OutputStream out = connection.getOutputStream();
            try {
                byte[] buffer = new byte[8192];
                long sent = 0;
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    sent += len;
                    // With a 20000-byte file the callback sees 8192, 16384 and 20000 out of 20000.
                    // Returning false ends the call with false before any response code is read.
                    if (progress != null && !progress.onProgress(sent, total)) {
                        return false;
                    }
                }
            } finally {
                in.close();
                out.close();
            }
            int code = connection.getResponseCode();
            return code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_CREATED;
        } finally {
            connection.disconnect();
        }
    }
}
