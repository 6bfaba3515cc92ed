/*
 * Sends a byte array as a POST body to a URL and returns the response body as a string when the
 * server answers 200, otherwise null. httpPost writes and closes the request stream and reads the
 * status. It then hands the response stream to readStreamToString, which drains and closes it. The
 * connection is disconnected in the finally block whenever it was opened.
 */
package com.velrilor.zbar.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Http {
    public String httpPost(String dataUrl,byte[] data) {
        URL url;
        HttpURLConnection conn = null;
        InputStream inputStream;
        OutputStream os;
        String res = null;
        try {
            url = new URL(dataUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content - Type",
                    "binary / octet - stream");
            os = conn.getOutputStream();
            os.write(data);
            os.flush();
            os.close();

            // Asking for the status code completes the request; any status other than 200 leaves
            // res null.
            int rspcode = conn.getResponseCode();
            if (rspcode == HttpURLConnection.HTTP_OK) {
                inputStream = conn.getInputStream();
                res = readStreamToString(inputStream);
                Log.i("response++++",""+res);
                return res;
            }
            return res;
        } catch (Exception e) {
            e.printStackTrace();
            return res;
        }finally {
            if(conn !=null){
                conn.disconnect();
            }
        }
        }
    public static String readStreamToString(InputStream stream)
            throws IOException
    {
        ByteArrayOutputStream buff = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        // Copies 1 KB chunks until read returns -1, so the whole stream is consumed before it is
        // closed.
        while((len = stream.read(buffer)) != -1)
            buff.write(buffer, 0, len);
        // The collected bytes are decoded with the platform default charset.
        String xml = new String(buff.toByteArray());
        stream.close();
        buff.close();
        return xml;
    }

}
