package com.bralefen.bean.comment;

import com.bralefen.kotlin.Failure;

/**
 * Feature-level failure that carries the numeric error code and message reported for a failed
 * request.
 */
public class ErrorFailure extends Failure.FeatureFailure {

    public int code;
    public String message;

    public ErrorFailure(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** The server's error text (the name the feed and vote callers read it by). */
    public String getErrmsg() {
        return message;
    }
}
