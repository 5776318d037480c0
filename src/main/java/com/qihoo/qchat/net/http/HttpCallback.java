/*
 * Receives either an error or the response text of an HttpAdapter post.
 */
package com.qihoo.qchat.net.http;

public interface HttpCallback {
    void onHttpError(Exception ex);

    void onHttpResponse(String body);
}
