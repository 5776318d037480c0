package com.bralefen.main.exploretag.map.customview.localmenu;

/**
 * An area choice for the home city tab: the name shown on the tab and the category name sent with
 * the feed request. The default choice (the whole city) has neither.
 */
public class MyMapOption {
    public final String displayName;
    private final String requestName;

    public MyMapOption(String displayName, String requestName) {
        this.displayName = displayName;
        this.requestName = requestName;
    }

    public boolean isDefault() {
        return requestName == null || requestName.isEmpty();
    }

    public String getRequestName() {
        return requestName;
    }
}
