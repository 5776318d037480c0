/*
 * Carries the target URL and body string that CmdManager posts as JSON.
 */
package com.qihoo.qchat.net.http;

public class CmdBaseRequest {
    public String url;
    public String body;
}
