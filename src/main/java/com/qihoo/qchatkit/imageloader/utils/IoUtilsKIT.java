package com.qihoo.qchatkit.imageloader.utils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Stream copying for the chat kit's image loader. */
public final class IoUtilsKIT {
    static final int BUFFER_SIZE = 32 * 1024;

    /** Told of the bytes copied so far (total -1 when unknown); false stops the copy. */
    public interface CopyListener {
        boolean onBytesCopied(int current, int total);
    }

    private IoUtilsKIT() {
    }

    /** False when the listener stopped the copy. */
    public static boolean copyStream(InputStream is, OutputStream os, CopyListener listener) throws IOException {
        int total = is.available() > 0 ? is.available() : -1;
        int current = 0;
        byte[] buffer = new byte[BUFFER_SIZE];
        int count;
        while ((count = is.read(buffer)) != -1) {
            os.write(buffer, 0, count);
            current += count;
            if (listener != null && !listener.onBytesCopied(current, total)) {
                return false;
            }
        }
        os.flush();
        return true;
    }

    public static void closeSilently(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
