/*
 * Holds the settings that a LiveCloudHttp request reads: query parameters, extra request headers
 * and a timeout in milliseconds. Fields start as null or 0, and the maps are stored and returned
 * by reference rather than copied.
 */
package com.qihoo.qchat.s3.network;

import java.util.HashMap;

/**
 * http请求参数组装<br>
 * 请求参数、请求头Property与超时设置<br>
 */
public class LiveCloudHttpParam {

    private HashMap<String, ?> mParameter = null;

    private HashMap<String, String> mRequestProperty = null;

    /**
     * Copied by LiveCloudHttp's constructor and used as both the connect timeout and the read
     * timeout; 0 means no timeout.
     */
    private int mTimeout = 0;

    private int mRetryTimes = 0;


    public HashMap<String, ?> getParameter() {
        return mParameter;
    }

    public HashMap<String, String> getRequestProperty() {
        return mRequestProperty;
    }

    public int getRetryTimes() {
        return mRetryTimes;
    }

    public int getTimeout() {
        return mTimeout;
    }

    public void setParameter(HashMap<String, ?> parameter) {
        this.mParameter = parameter;
    }

    public void setRequestProperty(HashMap<String, String> requestProperty) {
        this.mRequestProperty = requestProperty;
    }

    public void setRetryTimes(int retryTimes) {
        this.mRetryTimes = retryTimes;
    }

    public void setTimeout(int timeout) {
        this.mTimeout = timeout;
    }


}
