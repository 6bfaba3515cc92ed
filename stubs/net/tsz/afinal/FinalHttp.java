// Small replacement for afinal's FinalHttp: downloads a URL into a file over HTTP (okhttp3), resuming a partial file when asked, and reports through an AjaxCallBack on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FinalHttp {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void download(String url, String target, AjaxCallBack<File> callBack) {
        download(url, target, false, callBack);
    }

    /**
     * With {@code isResume} an existing part of {@code target} is kept and the rest asked for with a
     * Range header; a server answering 416 (nothing left to send) is reported as onFailure with 416.
     */
    public void download(final String url, final String target, final boolean isResume,
                         final AjaxCallBack<File> callBack) {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                fetch(url, new File(target), isResume, callBack);
            }
        });
    }

    private void fetch(String url, final File file, boolean isResume, final AjaxCallBack<File> callBack) {
        long have = isResume && file.exists() ? file.length() : 0;
        Request.Builder builder = new Request.Builder().url(url);
        if (have > 0) {
            builder.header("Range", "bytes=" + have + "-");
        }
        try (Response response = client.newCall(builder.build()).execute()) {
            final int code = response.code();
            if (!response.isSuccessful()) {
                fail(new IOException("HTTP " + code), code, response.message(), callBack);
                return;
            }
            boolean append = have > 0 && code == 206;
            if (!append) have = 0;
            long length = response.body().contentLength();
            final long total = length < 0 ? -1 : length + have;
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) parent.mkdirs();
            long done = have;
            long lastReport = 0;
            try (InputStream in = response.body().byteStream();
                 FileOutputStream out = new FileOutputStream(file, append)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    long now = SystemClock.uptimeMillis();
                    if (now - lastReport >= 200) {
                        lastReport = now;
                        loading(total, done, callBack);
                    }
                }
            }
            loading(total, done, callBack);
            post(new Runnable() {
                @Override
                public void run() {
                    callBack.onSuccess(file);
                }
            });
        } catch (IOException | RuntimeException e) {
            fail(e, 0, e.getMessage(), callBack);
        }
    }

    private void loading(final long total, final long done, final AjaxCallBack<File> callBack) {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, done);
            }
        });
    }

    private void fail(final Throwable t, final int code, final String msg, final AjaxCallBack<File> callBack) {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(t, code, msg);
            }
        });
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }
}
