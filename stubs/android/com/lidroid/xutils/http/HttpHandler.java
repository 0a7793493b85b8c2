/*
 * Replacement for xUtils 2's com.lidroid.xutils.http.HttpHandler: one request
 * or download, run on a worker thread with HttpURLConnection; its callbacks are
 * posted to the main looper, and none comes once it is cancelled.
 */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpHandler<T> implements Runnable {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final HttpRequest.HttpMethod method;
    private final String url;
    private final RequestParams params;
    private final boolean download;
    private final String target;
    private final boolean autoResume;
    private final RequestCallBack<T> callBack;
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;

    /** A request, or a download to the target path. */
    public HttpHandler(HttpRequest.HttpMethod method, String url, RequestParams params, boolean download,
                       String target, boolean autoResume, RequestCallBack<T> callBack) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.download = download;
        this.target = target;
        this.autoResume = autoResume;
        this.callBack = callBack;
    }

    public void cancel() {
        cancel(true);
    }

    /**
     * mayInterruptIfRunning is ignored in this stub: either value marks the handler cancelled and
     * disconnects any open connection, so a running transfer stops. In xUtils 2, cancel(false)
     * follows AsyncTask and does not interrupt a task that is already running.
     */
    public void cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void run() {
        if (cancelled) {
            return;
        }
        try {
            T result = (T) (download ? download() : request());
            post(() -> callBack.onSuccess(new ResponseInfo<>(result)));
        } catch (Exception e) {
            HttpException error = new HttpException(e);
            post(() -> callBack.onFailure(error, error.getMessage()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void post(Runnable callback) {
        main.post(() -> {
            if (!cancelled) {
                callback.run();
            }
        });
    }

    private HttpURLConnection open(String address) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
        connection = c;
        c.setConnectTimeout(15000);
        c.setReadTimeout(15000);
        return c;
    }

    private String request() throws IOException {
        HttpURLConnection c = open(params == null ? url : params.withQuery(url));
        c.setRequestMethod(method.name());
        if (method == HttpRequest.HttpMethod.POST) {
            c.setDoOutput(true);
            (params == null ? new RequestParams() : params).writeBody(c);
        }
        check(c);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The reply body is always decoded as UTF-8 here, whatever charset its Content-Type names.
        // xUtils 2 uses the charset that the response names and falls back to its default only
        // when the response names none.
        copy(c.getInputStream(), out, 0, -1);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private File download() throws IOException {
        File file = new File(target);
        long start = autoResume ? file.length() : 0;
        HttpURLConnection c = open(url);
        if (start > 0) {
            c.setRequestProperty("Range", "bytes=" + start + "-");
        }
        if (c.getResponseCode() == 416 && start > 0) {
            return file;
        }
        check(c);
        if (c.getResponseCode() != 206) {
            start = 0;
        }
        long length = c.getContentLengthLong();
        long total = length < 0 ? -1 : start + length;
        try (OutputStream out = new FileOutputStream(file, start > 0)) {
            long current = copy(c.getInputStream(), out, start, total);
            if (length >= 0 && current < total && !cancelled) {
                throw new EOFException("download ended at " + current + " of " + total + " bytes");
            }
        }
        return file;
    }

    private static void check(HttpURLConnection c) throws IOException {
        if (c.getResponseCode() >= 300) {
            throw new IOException("HTTP " + c.getResponseCode() + " " + c.getResponseMessage());
        }
    }

    /** Copies until the end or a cancel; a download (total given) reports its progress. */
    private long copy(InputStream in, OutputStream out, long current, long total) throws IOException {
        byte[] buffer = new byte[16384];
        int n;
        try (InputStream input = in) {
            while (!cancelled && (n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                current += n;
                if (download) {
                    long done = current;
                    post(() -> callBack.onLoading(Math.max(total, Math.max(done, 1)), done, false));
                }
            }
        }
        return current;
    }
}
