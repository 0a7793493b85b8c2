/*
 * Replacement for xUtils 2's com.lidroid.xutils.HttpUtils: starts requests and
 * downloads on worker threads (see http.HttpHandler). Nothing is cached.
 */
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
    public static final HttpCache sHttpCache = new HttpCache();
    private static final ExecutorService REQUESTS = Executors.newCachedThreadPool();
    // One download at a time, so a resumed download starts after the cancelled one has stopped writing.
    private static final ExecutorService DOWNLOADS = Executors.newSingleThreadExecutor();

    /** Response caching, which this replacement never does. */
    public static class HttpCache {
        public void setEnabled(HttpRequest.HttpMethod method, boolean enabled) {
        }
    }

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        return send(method, url, null, callBack);
    }

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
                                   RequestCallBack<T> callBack) {
        HttpHandler<T> handler = new HttpHandler<>(method, url, params, false, null, false, callBack);
        REQUESTS.execute(handler);
        return handler;
    }

    /** autoRename (naming the file from the reply) is not done: the target path is kept. */
    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
                                      RequestCallBack<File> callBack) {
        HttpHandler<File> handler = new HttpHandler<>(HttpRequest.HttpMethod.GET, url, null, true, target, autoResume, callBack);
        DOWNLOADS.execute(handler);
        return handler;
    }
}
