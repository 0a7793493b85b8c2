/*
 * Replacement for xUtils 2's com.lidroid.xutils.exception.HttpException: the
 * failure of a request; its message names the cause's class.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(Throwable cause) {
        super(cause.toString(), cause);
    }
}
