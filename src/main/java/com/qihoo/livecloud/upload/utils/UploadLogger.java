package com.qihoo.livecloud.upload.utils;

import com.qihoo.livecloud.tools.Logger;

/**
 * Log output of the upload module, through the live cloud logger.
 */
public class UploadLogger {

    public static void v(String tag, String msg) {
        Logger.v(tag, msg);
    }
}
