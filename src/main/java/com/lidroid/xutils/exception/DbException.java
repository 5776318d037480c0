package com.lidroid.xutils.exception;

/**
 * A failed database operation (bad SQL, no table, an entity that can't be mapped).
 */
public class DbException extends Exception {

    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
