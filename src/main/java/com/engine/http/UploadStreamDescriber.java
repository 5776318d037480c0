package com.engine.http;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/** A file part of a multipart upload: its stream, length and MIME type. */
public class UploadStreamDescriber implements Closeable {

    public final InputStream stream;
    public final long length;
    public final String contentType;

    public UploadStreamDescriber(InputStream stream, long length, String contentType) {
        this.stream = stream;
        this.length = length;
        this.contentType = contentType;
    }

    /** Closes the stream; a failure to close is of no further use to the caller. */
    @Override
    public void close() {
        try {
            stream.close();
        } catch (IOException ignored) {
        }
    }
}
