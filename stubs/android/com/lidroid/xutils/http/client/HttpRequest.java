/*
 * Replacement for xUtils 2's com.lidroid.xutils.http.client.HttpRequest: only
 * its nested enum of request methods.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }
}
