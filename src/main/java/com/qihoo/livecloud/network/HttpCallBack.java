package com.qihoo.livecloud.network;

/** Result of an SDK HTTP request: the body on success, or an ERROR_* code (or HTTP status) and message. */
public interface HttpCallBack {
    int ERROR_MALFORMEDURLEXCEPTION = -1;
    int ERROR_PROTOCOLEXCEPTION = -2;
    int ERROR_IOEXCEPTION = -3;
    int ERROR_EXCEPTION = -4;

    void onSuccess(String result);

    void onFailed(int errCode, String errMsg);

    void onProgressAdd(int size);
}
