// Stand-in for vivo push (com.vivo.push.model): a notification message as handed to the receiver.
package com.vivo.push.model;

import java.util.Map;

public class UPSNotificationMessage {
    private final String skipContent;
    private final Map<String, String> params;

    public UPSNotificationMessage(String skipContent, Map<String, String> params) {
        this.skipContent = skipContent;
        this.params = params;
    }

    public String getSkipContent() {
        return skipContent;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
