package com.bralefen.dispatch;

/**
 * Result of a share started from an H5 page, posted on the event bus so the page can be told:
 * errorCode 0 means shared, errorMsg says why not, shareTo names the channel.
 */
public class ShareResaultEventBusModel {

    public int errorCode;

    public String errorMsg;

    public String shareTo;
}
