package com.bralefen.network;

/**
 * A download failure that also carries the md5 of the file that was received.
 */
public class DownloadError extends HttpError {

    public String md5 = "";

    public DownloadError(String message, int errorType) {
        super(message, errorType);
    }

    public DownloadError(String message, int errorType, String md5) {
        super(message, errorType);
        this.md5 = md5;
    }
}
