package com.lidroid.xutils.util;

import java.io.Closeable;

public final class IOUtils {

    private IOUtils() {
    }

    /**
     * Closes the stream or cursor, ignoring null and any error on close.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable ignored) {
            }
        }
    }
}
