/*
 * Callback contract for HttpUtil: onSuccess receives the response body, and onFailure does nothing
 * unless overridden.
 */
package com.calvotro.xhb.focusapp.util.http;

public abstract class HttpResponseHandler {

    public abstract void onSuccess(String content) throws Exception;

    public void onFailure(Throwable t) {

    }
}
