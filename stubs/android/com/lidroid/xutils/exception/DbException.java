/*
 * Replacement for xUtils 2's com.lidroid.xutils.exception.DbException: the
 * checked failure of a DbUtils call.
 */
package com.lidroid.xutils.exception;

public class DbException extends Exception {

    public DbException(Throwable cause) {
        super(cause);
    }
}
