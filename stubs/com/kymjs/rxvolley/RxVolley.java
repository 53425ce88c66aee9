// Stand-in for the RxVolley HTTP library (not served by any registry): form / multipart POSTs and
// file downloads done with HttpURLConnection on a background thread. Results and progress are
// posted to the main looper; cache, delay, retry and server-control settings are accepted only.
package com.kymjs.rxvolley;

import android.os.Handler;
import android.os.Looper;

import com.kymjs.rxvolley.client.FileRequest;
import com.kymjs.rxvolley.client.HttpCallback;
import com.kymjs.rxvolley.client.HttpParams;
import com.kymjs.rxvolley.client.ProgressListener;
import com.kymjs.rxvolley.http.DefaultRetryPolicy;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RxVolley {

    public interface Method {
        int POST = 1;
    }

    public interface ContentType {
        int FORM = 0;
    }

    public static class Builder {
        private String url;
        private int timeout = 5000;
        private HttpParams params = new HttpParams();
        private ProgressListener progressListener;
        private HttpCallback callback;

        public Builder url(String url) { this.url = url; return this; }
        public Builder httpMethod(int method) { return this; } // only POST is sent
        /**
         * RxVolley itself keeps replies in its cache for this many minutes; this stub caches
         * nothing.
         */
        public Builder cacheTime(int minutes) { return this; }
        public Builder timeout(int ms) { this.timeout = ms; return this; }
        public Builder delayTime(int ms) { return this; }
        public Builder contentType(int type) { return this; } // taken from the params
        public Builder params(HttpParams params) { this.params = params; return this; }
        public Builder shouldCache(boolean shouldCache) { return this; }
        /**
         * RxVolley itself retries a failed request under this policy; here each request is sent
         * once, and any failure goes straight to onFailure.
         */
        public Builder retryPolicy(DefaultRetryPolicy policy) { return this; }
        public Builder useServerControl(boolean use) { return this; }
        public Builder progressListener(ProgressListener l) { this.progressListener = l; return this; }
        public Builder callback(HttpCallback callback) { this.callback = callback; return this; }
        public Builder encoding(String charset) { return this; } // always UTF-8

        public void doTask() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                        conn.setConnectTimeout(timeout);
                        conn.setReadTimeout(timeout);
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", params.getContentType());
                        OutputStream out = conn.getOutputStream();
                        params.writeTo(out);
                        out.close();
                        if (!Ok(conn, callback)) return;
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        Copy(conn, body, progressListener);
                        final String text = body.toString("UTF-8");
                        Post(new Runnable() { public void run() { callback.onSuccess(text); } });
                    } catch (IOException e) {
                        Fail(callback, -1, String.valueOf(e.getMessage()));
                    }
                }
            }).start();
        }
    }

    /** GETs url into the file at storeFilePath; onSuccess gets that path. */
    public static FileRequest download(final String storeFilePath, final String url,
                                       final ProgressListener progressListener, final HttpCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    if (!Ok(conn, callback)) return;
                    OutputStream out = new FileOutputStream(storeFilePath);
                    try {
                        Copy(conn, out, progressListener);
                    } finally {
                        out.close();
                    }
                    Post(new Runnable() { public void run() { callback.onSuccess(storeFilePath); } });
                } catch (IOException e) {
                    Fail(callback, -1, String.valueOf(e.getMessage()));
                }
            }
        }).start();
        return new FileRequest();
    }

    /** Reports a non-2xx status to onFailure and answers false. */
    private static boolean Ok(HttpURLConnection conn, HttpCallback callback) throws IOException {
        int code = conn.getResponseCode();
        if (code >= 200 && code < 300) return true;
        Fail(callback, code, code + " " + conn.getResponseMessage());
        return false;
    }

    /** Copies the reply body to out, with progress only when its length is known. */
    private static void Copy(HttpURLConnection conn, OutputStream out, final ProgressListener listener) throws IOException {
        final long total = conn.getContentLength();
        InputStream in = conn.getInputStream();
        try {
            byte[] buf = new byte[8192];
            long done = 0;
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
                done += n;
                final long now = done;
                if (listener != null && total > 0)
                    Post(new Runnable() { public void run() { listener.onProgress(now, total); } });
            }
        } finally {
            in.close();
        }
    }

    private static void Fail(final HttpCallback callback, final int code, final String msg) {
        Post(new Runnable() { public void run() { callback.onFailure(code, msg); } });
    }

    private static void Post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
