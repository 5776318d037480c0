/*
 * Holds an upload failure as a fixed code and message, both set only in the constructor; toString
 * shows them together.
 */
package com.qihoo.qchat.s3.upload.utils;

/**
 * Why an upload failed: an error code and its message.
 */
public class UploadError {
    /**
     * Read-only after construction, so one instance can be passed around freely.
     */
    private final int errCode;
    private final String errMsg;

    public UploadError(int errCode, String errMsg) {
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    @Override
    public String toString() {
        return "UploadError{errCode=" + errCode + ", errMsg=" + errMsg + "}";
    }
}
