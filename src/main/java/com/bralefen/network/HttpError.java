package com.bralefen.network;

/**
 * Failure of a request. errorType tells the kind: 0 the server answered with a non-zero errno,
 * 1 a network failure or an HTTP error status, 2 the answer could not be parsed, 3 and up are
 * download failures (bad file, unzip, rename).
 */
public class HttpError extends Exception {


    public int errorType = 1;
    private int errorCode = -1;

    public HttpError(String message) {
        super(message);
    }

    public HttpError(String message, int errorType) {
        super(message);
        this.errorType = errorType;
    }

    public HttpError(Throwable cause) {
        super(cause == null ? null : cause.toString(), cause);
    }

    /** An HTTP status answer: type 1 with the status as its code. */
    HttpError(String message, int errorType, int errorCode) {
        this(message, errorType);
        this.errorCode = errorCode;
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    /** The HTTP status when the server answered with one, else -1. */
    public int getErrorCode() {
        return errorCode;
    }

    /** Same as the error code: the status the failure carries, -1 when none. */
    public int getErrno() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "HttpError{type=" + errorType + ", code=" + errorCode + ", message=" + getMessage() + "}";
    }
}
