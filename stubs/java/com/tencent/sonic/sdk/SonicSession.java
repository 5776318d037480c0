// Stand-in for VasSonic (com.tencent.sonic.sdk): a page-load session for one URL and the callbacks bound to it.
package com.tencent.sonic.sdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SonicSession {
    public final String srcUrl;

    private final List<SonicSessionCallback> callbacks = new CopyOnWriteArrayList<>();

    public SonicSession(String srcUrl) {
        this.srcUrl = srcUrl;
    }

    public boolean addSessionCallback(SonicSessionCallback callback) {
        return !callbacks.contains(callback) && callbacks.add(callback);
    }

    public boolean removeSessionCallback(SonicSessionCallback callback) {
        return callbacks.remove(callback);
    }
}
