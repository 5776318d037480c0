package com.qihoo.utils;

import java.io.Closeable;
import java.net.HttpURLConnection;
import java.net.URLConnection;

/** Quiet closing in finally blocks: null is skipped and a failure to close is ignored. */
public class CloseUtils {
    public static void close(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception ignored) {
            // nothing more to do with a stream that will not close
        }
    }

    /** Disconnects an HTTP connection; other connections have nothing to release. */
    public static void close(URLConnection conn) {
        if (conn instanceof HttpURLConnection) {
            ((HttpURLConnection) conn).disconnect();
        }
    }
}
