package com.qihoo.livecloud.crashupload;

// Stand-in for the SDK's crash upload: it installs no handler and sends no crash file to any host.

import android.content.Context;

public class DefaultExceptionHandler {
    private static final DefaultExceptionHandler instance = new DefaultExceptionHandler();

    public static DefaultExceptionHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
    }

    public void uploadCrashZipFile() {
    }
}
