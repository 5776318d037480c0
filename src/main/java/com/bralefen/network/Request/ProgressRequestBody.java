/*
 * Uploads a file or an input stream as an okhttp request body, copying it in reads of up to 1024
 * bytes and telling a listener the running byte count after each read. contentLength comes from
 * the file's length or from the caller, and the done flag compares the running count against it.
 */
package com.bralefen.network.Request;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class ProgressRequestBody extends RequestBody {

    private MediaType contentType;
    private InputStream inputStream;
    private File file;
    private int bufferSize = 1024;
    private long contentLength;
    /**
     * Reset at the start of each writeTo, so a repeated write counts from zero.
     */
    private long bytesWritten;
    private ProgressRequestListener listener;

    public ProgressRequestBody(MediaType contentType, File file, ProgressRequestListener listener) {
        this.contentType = contentType;
        this.file = file;
        if (file != null)
            this.contentLength = file.length();
        this.listener = listener;
    }

    public ProgressRequestBody(MediaType contentType, InputStream inputStream, long contentLength, ProgressRequestListener listener) {
        this.contentType = contentType;
        this.inputStream = inputStream;
        this.listener = listener;
        // The caller's length is reported as given; done turns true only when the bytes written
        // match it exactly.
        this.contentLength = contentLength;
    }

    @Override
    public long contentLength() throws IOException {
        return contentLength;
    }

    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        Source source = null;
        try {
            long read = 0;
            bytesWritten = 0;
            // A file that does not exist leaves source null, so nothing is written and no progress
            // is reported.
            if (inputStream == null && file != null && file.exists()) {
                source = Okio.source(file);
            }
            // an input stream, when given, takes precedence over the file
            if (inputStream != null) {
                source = Okio.source(inputStream);
            }
            if (source != null) {
                Buffer buffer = new Buffer();
                while ((read = source.read(buffer, bufferSize)) != -1) {
                    sink.write(buffer, read);
                    if (listener != null) {
                        // Example: reads of 1024, 1024 and 452 bytes from a 2500-byte file report
                        // 1024, 2048 and 2500, with done true only on the last call.
                        listener.onProgress(bytesWritten += read, contentLength(), bytesWritten == contentLength());
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
            // The exception is rethrown after printing so okhttp still sees the failed write;
            // finally closes the source either way.
            throw e;
        } finally {
            if (source != null) {
                source.close();
            }
        }
    }

    public interface ProgressRequestListener {
        public void onProgress(long bytesWritten, long contentLenth, boolean done);
    }

}
