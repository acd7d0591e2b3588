// Stand-in for xUtils 2.x HttpUtils (not served by any registry): download() fetches a URL into a file
// on a background thread with HttpURLConnection and reports to the RequestCallBack on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Starts each download on a new thread that writes the response into target, appending from the
 * file's current length only when autoResume is set and the server answers 206, and posts onStart,
 * onLoading (at most about once a second, plus once at the end), onSuccess or onFailure to the
 * main looper. Unlike xUtils, whose download returns an HttpHandler, this one returns nothing, so
 * a transfer cannot be cancelled.
 */
public class HttpUtils {

    private static final int RATE_MS = 1000; // least time between two onLoading calls

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * With autoResume an existing partial file is continued with a Range request. autoRename is
     * accepted but not applied: the file always stays at target, where the caller looks for it.
     */
    public void download(final String url, final String target, final boolean autoResume,
                         boolean autoRename, final RequestCallBack<File> callBack) {
        mainHandler.post(new Runnable() {
            public void run() {
                callBack.onStart();
                new Thread(new Runnable() {
                    public void run() {
                        fetch(url, new File(target), autoResume, callBack);
                    }
                }, "HttpUtils-download").start();
            }
        });
    }

    private void fetch(String url, final File file, boolean autoResume, final RequestCallBack<File> callBack) {
        HttpURLConnection conn = null;
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) dir.mkdirs();
            long offset = autoResume && file.exists() ? file.length() : 0;
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (offset > 0) conn.setRequestProperty("Range", "bytes=" + offset + "-");
            final int code = conn.getResponseCode();
            if (code >= 300) {
                fail(callBack, new HttpException("HTTP " + code), conn.getResponseMessage());
                return;
            }
            if (code != HttpURLConnection.HTTP_PARTIAL) offset = 0;
            long length = conn.getContentLength();
            final long total = length < 0 ? -1 : length + offset;
            long current = offset;
            long lastReport = 0;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file, offset > 0);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    current += n;
                    long now = System.currentTimeMillis();
                    if (total > 0 && now - lastReport >= RATE_MS) {
                        lastReport = now;
                        loading(callBack, total, current);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (total > 0) loading(callBack, total, current);
            mainHandler.post(new Runnable() {
                public void run() {
                    callBack.onSuccess(new ResponseInfo<File>(file, code));
                }
            });
        } catch (Exception e) {
            fail(callBack, new HttpException(e), String.valueOf(e.getMessage()));
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private void loading(final RequestCallBack<File> callBack, final long total, final long current) {
        mainHandler.post(new Runnable() {
            public void run() {
                callBack.onLoading(total, current, false);
            }
        });
    }

    private void fail(final RequestCallBack<File> callBack, final HttpException error, final String msg) {
        mainHandler.post(new Runnable() {
            public void run() {
                callBack.onFailure(error, msg);
            }
        });
    }
}
