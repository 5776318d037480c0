/*
 * Wraps HttpURLConnection to send one request, follow redirects by hand up to a given count, and
 * return an open response. The caller must close that response. request loops: it opens a
 * connection, applies headers and timeouts, and writes a POST body if asked. It then wraps the
 * connection in HttpResponse, which stores the status in httpCode[0] and appends each header to
 * responseHeader. On a redirect with budget left, the Location header is resolved and the loop
 * repeats; any failure prints the error and yields null.
 */
package com.qihoo.srautosdk;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

class HttpHelper {

    /**
     * Holds the connection and its body stream; for statuses of 400 and above the stream is the
     * error body, so the caller can still read it.
     */
    static class HttpResponse {
        public HttpResponse(HttpURLConnection connection, int[] httpCode, StringBuffer responseHeader) throws IOException {
            this.connection = connection;
            try {
                // getInputStream throws for error statuses; the exception is rethrown only when
                // the code is below 400, so error responses still build an object.
                stream = new BufferedInputStream(this.connection.getInputStream());
            } catch (IOException e) {
                if (this.connection.getResponseCode() < 400) {
                    throw e;
                }
            } finally {
                // Runs in finally, so httpCode[0] is set even when the constructor rethrows.
                httpCode[0] = this.connection.getResponseCode();
            }
            // Picks the final stream by status; for a success status getInputStream is fetched
            // again, for an error status getErrorStream may return null.
            stream = httpCode[0] >= 400 ? this.connection.getErrorStream() : this.connection.getInputStream();
            Map<String, List<String>> map = this.connection.getHeaderFields();
            for (Map.Entry<String, List<String>> entry : map.entrySet()) {
                // HttpURLConnection reports the status line under a null key, so that entry is
                // skipped.
                if (entry.getKey() == null || entry.getValue() == null)
                    continue;
                StringBuilder sb = new StringBuilder();
                // Each header becomes "Name: v1,v2\n"; the redirect logic below scans this exact
                // text.
                sb.append(entry.getKey()).append(": ").append(TextUtils.join(",", entry.getValue())).append('\n');
                responseHeader.append(sb);
            }
        }

        /**
         * Closes the body stream, then disconnects; call it once the body has been read.
         */
        public final void close() {
            try {
                if (stream != null)
                    stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            connection.disconnect();
        }

        InputStream stream;
        private HttpURLConnection connection;
    }

    public static final HttpResponse request(
            String location,
            boolean isPost,
            byte[] bytesIn,
            String headers,
            int timeoutArg,
            int[] httpCode,
            StringBuffer responseHeader,
            int remainingRedirections,
            String method) {


        // A negative timeout becomes 0, which HttpURLConnection treats as no timeout, while 0
        // becomes 30000 ms; e.g. -5 waits forever, 0 waits 30 s.
        if (timeoutArg < 0)
            timeoutArg = 0;
        else if (timeoutArg == 0) {
            timeoutArg = 30000;
        }
        // headers must be non-null; lines are separated by CRLF and each is "Name:Value".
        String arrayHeaders[] = headers.split("\r\n");
        try {
            while (true) {
                HttpURLConnection httpConnection = (HttpURLConnection) (new URL(location).openConnection());
                if (null == httpConnection)
                    return null;

                try {
                    if ((null != arrayHeaders) && (arrayHeaders.length > 0)) {
                        for (String arrayHeader : arrayHeaders) {
                            if ((null != arrayHeader) && (arrayHeader.length() > 0)) {
                                // Splitting on every colon means a line like "Host:a:80" yields
                                // three parts and is not applied.
                                String keyValue[] = arrayHeader.split(":");
                                if ((null != keyValue) && (keyValue.length == 2)) {
                                    httpConnection.setRequestProperty(keyValue[0], keyValue[1]);
                                }
                            }
                        }
                    }
                    // Only API levels 14 to 18 get the "Connection: Close" header.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                        httpConnection.setRequestProperty("Connection", "Close");

                    // Redirects are handled by this loop, so the remaining count and the header
                    // text stay under its control.
                    httpConnection.setInstanceFollowRedirects(false);
                    httpConnection.setConnectTimeout(timeoutArg);
                    httpConnection.setReadTimeout(timeoutArg);
                    httpConnection.setRequestMethod(method);

                    // isPost overrides the method argument with POST.
                    if (isPost) {
                        httpConnection.setRequestMethod("POST");
                        httpConnection.setDoOutput(true);
                        httpConnection.setDoInput(true);
                        if (null != bytesIn) {
                            httpConnection.setFixedLengthStreamingMode(bytesIn.length);
                            OutputStream out = httpConnection.getOutputStream();
                            if (null != out) {
                                out.write(bytesIn);
                                out.flush();
                            }
                        }
                    }
                    // Reading the status happens here; a stream failure with a code below 400
                    // throws into the catch below.
                    HttpResponse response = new HttpResponse(httpConnection, httpCode, responseHeader);

                    int statuscode = httpCode[0];

                    // Decremented on every attempt; starting from 3, up to three redirects are
                    // followed, and a fourth redirect response is returned as is.
                    if (--remainingRedirections >= 0) {
                        boolean redirection = (
                                statuscode == HttpURLConnection.HTTP_MOVED_PERM || // (301)
                                        statuscode == HttpURLConnection.HTTP_MOVED_TEMP || // (302)
                                        statuscode == HttpURLConnection.HTTP_SEE_OTHER || // (303)
                                        statuscode == 307);
                        if (redirection) {
                            // Case-sensitive search; the value starts 10 characters on, after
                            // "Location: ". For example, "Location: /a\n" at index 0 gives the
                            // substring "/a".
                            int nameBegin = responseHeader.indexOf("Location:");
                            int valueBegin = nameBegin + 10;
                            int end = responseHeader.indexOf("\n", valueBegin);
                            if (end > valueBegin) {
                                String newLocation = responseHeader.substring(valueBegin, end);
                                URL base = new URL(location);
                                // Relative targets are resolved against the current URL.
                                URL target = new URL(base, newLocation);
                                String targetString = target.toString();
                                if (targetString != location) {
                                    // Clearing the header text keeps the next search from finding
                                    // the old Location; the old response is closed before the loop
                                    // retries.
                                    responseHeader.delete(0, responseHeader.length());
                                    response.close();
                                    location = targetString;
                                    continue;
                                }
                            }
                        }
                    }
                    return response;
                } catch (Throwable e) {
                    e.printStackTrace();
                    httpConnection.disconnect();
                }
                break;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }
}
