/*
 * Static helpers that send GET or POST requests through xUtils and deliver the body to a
 * HttpResponseHandler. Every public overload funnels into request, which turns the parameter map
 * into RequestParams and wraps the caller's handler in MyHttpResponseHandler. That wrapper shows
 * an optional loading dialog, rejects an empty body, reacts to a status of -1 by sending the user
 * to login, and shows toasts for two kinds of network error. hasShowErrorToast lets callers avoid
 * a second toast for those same errors.
 */
package com.calvotro.xhb.focusapp.util.http;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.calvotro.xhb.focusapp.app.MyApplication;
import com.calvotro.xhb.focusapp.ui.LoginActivity;
import com.calvotro.xhb.focusapp.util.L;

import java.io.File;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

//网络通信工具类
public class HttpUtil {

    public static HttpHandler<String> post(Context context, String url, Map<String, ?> params, HttpResponseHandler handler) {
        return post(context, url, params, handler, null);
    }

    /**
     * A non-null hintContent shows a LoadingDialog with that text until the response or error
     * arrives; null shows no dialog.
     */
    public static HttpHandler<String> post(Context context, String url, Map<String, ?> params, HttpResponseHandler handler, final String hintContent) {
        return request(context, HttpRequest.HttpMethod.POST, url, params, handler, hintContent);
    }

    public static HttpHandler<String> get(Context context, String url, HttpResponseHandler handler) {
        return get(context, url, null, handler, null);
    }

    public static HttpHandler<String> get(Context context, String url, Map<String, ?> params, HttpResponseHandler handler) {
        return get(context, url, params, handler, null);
    }

    public static HttpHandler<String> get(Context context, String url, Map<String, ?> params, HttpResponseHandler handler, String hintContent) {
        return request(context, HttpRequest.HttpMethod.GET, url, params, handler, hintContent);
    }

    private static HttpHandler<String> request(Context context, HttpRequest.HttpMethod method, String url, Map<String, ?> params, HttpResponseHandler handler, final String hintContent) {
        // A new HttpUtils is built on each call with its cache turned off for this method, so
        // responses are not served from that cache.
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.sHttpCache.setEnabled(method, false);

        RequestParams requestParams = new RequestParams();
        if (params != null && params.size() != 0) {
            Set<String> keys = params.keySet();
            for (String key : keys) {
                Object value = params.get(key);
                // Keys mapped to null are skipped and never sent.
                if (value == null) {
                    continue;
                }

                // File values always go in the body as uploads, even for GET; other values are
                // sent by their toString, as query parameters for GET and as body fields
                // otherwise.
                if (value instanceof File) {
                    requestParams.addBodyParameter(key, (File) value);
                } else {
                    if (method == HttpRequest.HttpMethod.GET) {
                        requestParams.addQueryStringParameter(key, value.toString());
                    } else {
                        requestParams.addBodyParameter(key, value.toString());
                    }
                }
            }
        }

        HttpHandler<String> httpHandler;
        // With a null or empty map the request is sent without any RequestParams.
        if (params == null || params.size() == 0) {
            httpHandler = httpUtils.send(method, url, new MyHttpResponseHandler(context, hintContent, handler));
        } else {
            httpHandler = httpUtils.send(method, url, requestParams, new MyHttpResponseHandler(context, hintContent, handler));
        }

        L.e("url:" + url);
        return httpHandler;
    }

    private static class MyHttpResponseHandler extends RequestCallBack<String> {

        HttpResponseHandler handler;
        Dialog hintDialog;
        private Context context;

        public MyHttpResponseHandler(Context context, String hintContent, HttpResponseHandler handler) {
            this.context = context;
            this.handler = handler;
            // The dialog appears as soon as the request is being set up, before any response.
            if (hintContent != null) {
                hintDialog = new LoadingDialog(context, hintContent);
                hintDialog.show();
            }
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            if (hintDialog != null) {
                hintDialog.dismiss();
            }
            String content = responseInfo.result;
            // An empty body or the literal text null is reported to the caller's onFailure, never
            // to onSuccess.
            if (TextUtils.isEmpty(content) || content.equals("null")) {
                Log.e("tag", "response content is null");
                handler.onFailure(new Exception("response content is null"));
            } else {
                // Exceptions from reading the status or from the caller's onSuccess are logged and
                // passed to the caller's onFailure.
                try {
                    int status = new JSONObject(content).optInt("status");
                    // Status -1 clears the current user and opens LoginActivity, but the body is
                    // still passed to the caller's onSuccess afterwards.
                    if (status == -1) {
                        Toast.makeText(context, "请重新登录", Toast.LENGTH_SHORT).show();
                        MyApplication.getInstance().setUser(null);
                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                    }
                    handler.onSuccess(content);
                } catch (Exception e) {
                    Log.e("tag", e.getMessage(), e);
                    handler.onFailure(e);
                }
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            String errorMsg = null;
            // Only these two substrings of msg produce a toast here; the dialog is dismissed and
            // the caller's onFailure runs in every case.
            if (msg.contains("UnknownHostException")) {
                errorMsg = "请检查您的网络是否正常";
            } else if (msg.contains("SocketTimeoutException")) {
                errorMsg = "网络连接超时，请稍后再试";
            }
            if (errorMsg != null) {
                Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
            }
            if (hintDialog != null) {
                hintDialog.dismiss();
            }
            Log.e("tag", "msg:" + msg);

            handler.onFailure(error);
        }
    }

    /**
     * Checks the throwable's own message for the same two substrings used in onFailure, so for
     * example a message containing SocketTimeoutException gives true; a null message gives false.
     */
    public static boolean hasShowErrorToast(Throwable t) {
        String msg = t.getMessage();
        if (msg != null) {
            if (msg.contains("UnknownHostException") || msg.contains("SocketTimeoutException")) {
                return true;
            }
        }
        return false;
    }

}
