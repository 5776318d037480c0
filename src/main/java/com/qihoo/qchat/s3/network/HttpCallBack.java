package com.qihoo.qchat.s3.network;

/**
 * http 请求状态返回处理SDK
 */
public interface HttpCallBack {

    /**
     * Negative codes, so they never collide with HTTP status codes, which onFailed also receives.
     */
    int  ERROR_MALFORMEDURLEXCEPTION = -602 ;

    int  ERROR_PROTOCOLEXCEPTION = -603 ;

    int  ERROR_IOEXCEPTION = -604 ;

    int  ERROR_EXCEPTION = -605 ;

    int  ERROR_ONSUCCESS_RESULT_NULL = -606 ;

    int  ERROR_ONSUCCESS_PARSE_RESULT_FAILED = -607 ;

    /**
     * 获取当前上传或者下载进度
     * @param progress 当前累加进度
     */
    void onProgressAdd(int progress);

    /**
     * 请求成功
     *  @param result 接口返回
     */
    void onSuccess(String result);

    /**
     * 请求失败，主要是请求失败。
     *
     * @param code 错误码
     * @param errInfo 错误信息
     */
    void onFailed(int code, String errInfo);
}
