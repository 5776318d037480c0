/*
 * Wraps a response body so that each read from it reports three things to a listener: the running
 * byte count, the wrapped body's content length and whether the end was reached. source() builds
 * the counting source once and then returns the same buffered source, so the count covers the
 * whole body.
 */
package com.bralefen.network.Request;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class ProgressResponseBody extends ResponseBody {

    private final ResponseBody responseBody;
    private final ProgressResponseListener listener;
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, ProgressResponseListener listener) {
        this.responseBody = responseBody;
        this.listener = listener;
    }

    private Source wrapSource(Source source) {
        return new ForwardingSource(source) {

            long bytesRead = 0;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long ret = super.read(sink, byteCount);
                // A read of -1 marks the end and adds nothing, so the last call reports done with
                // the final total.
                bytesRead += ret != -1 ? ret : 0;
                listener.onProgress(bytesRead, responseBody.contentLength(), ret == -1);
                return ret;
            }

        };
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public BufferedSource source() {
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(wrapSource(responseBody.source()));
        }
        return bufferedSource;
    }

    public interface ProgressResponseListener {
        void onProgress(long bytesRead, long contentLenth, boolean done);
    }

}
