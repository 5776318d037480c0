// Stand-in for Xiaomi push (com.xiaomi.mipush.sdk): a push message as handed to the receiver.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
    private final String content;

    public MiPushMessage(String content) {
        this.content = content;
    }

    /** The message content (the extra the app put in the push). */
    public String getContent() {
        return content;
    }
}
