package com.bralefen.snackbar;

/**
 * Posted when the app goes to the background while a deep link is pending: the link to return to
 * and the app that opened it.
 */
public class DeepLinkEventBusBean {
    public final String link;
    public final String source;

    public DeepLinkEventBusBean(String link, String source) {
        this.link = link;
        this.source = source;
    }
}
